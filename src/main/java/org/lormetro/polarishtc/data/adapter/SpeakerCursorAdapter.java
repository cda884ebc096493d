/*
 * Fills each row of a speaker list from a cursor: newView inflates the row layout, and bindView
 * reads the speaker columns by name, then sets the text, fonts, CV arrow and photo. It shows a
 * social button only for a network whose column holds more than one character. Each visible button
 * stores its value as its view tag. onClick hands that tag and the button's id to the hosting
 * Context, which the constructor requires to implement OnSocialClickListener.
 */
package org.lormetro.polarishtc.data.adapter;

import android.content.Context;
import android.database.Cursor;
import android.graphics.Typeface;
import android.support.v4.widget.CursorAdapter;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.squareup.picasso.Picasso;

import org.lormetro.polarishtc.R;

public class SpeakerCursorAdapter extends CursorAdapter implements View.OnClickListener{

    /**
     * The hosting Context, cast to the callback type; every social button click is forwarded here.
     */
    private OnSocialClickListener onSocialClickListener;
    private LayoutInflater mInflater;
    /**
     * Both fonts are loaded from assets once per adapter, so bindView reuses them on every row
     * instead of reading the font files on each bind.
     */
    final Typeface arial;
    private final Typeface arialBold;

    public SpeakerCursorAdapter(Context context, Cursor c, int flags) {
        super(context, c, flags);
        mInflater = LayoutInflater.from(context);
        try{
            // mContext is the Context handed to super. A Context that does not implement the
            // interface fails here, with a message naming it, rather than later on the first
            // click.
            onSocialClickListener = (OnSocialClickListener) mContext;
        }catch (ClassCastException e){
            throw new ClassCastException(mContext + " must implement OnSocialClickListener!");
        }
        arial = Typeface.createFromAsset(mContext.getAssets(), "fonts/Arial.ttf");
        arialBold = Typeface.createFromAsset(mContext.getAssets(), "fonts/ArialBold.ttf");
    }

    @Override
    public void bindView(View view, Context context, Cursor cursor) {
        ImageView ivSpeakerPhoto = (ImageView) view.findViewById(R.id.iv_speaker_photo);
        TextView tvSpeakerName = (TextView) view.findViewById(R.id.tv_speaker_name);
        TextView tvSpeakerCompany = (TextView) view.findViewById(R.id.tv_speaker_company);
        TextView tvSpeakerPosition = (TextView) view.findViewById(R.id.tv_speaker_position);
        ImageView btnTwitter = (ImageView) view.findViewById(R.id.btn_twitter);
        ImageView btnEmail = (ImageView) view.findViewById(R.id.btn_mail);
        ImageView btnLinkedIn = (ImageView) view.findViewById(R.id.btn_linkedin);
        LinearLayout socialWrapper = (LinearLayout) view.findViewById(R.id.wrapper_social);

        // The adapter itself listens for all three buttons; onClick tells them apart by view id.
        btnTwitter.setOnClickListener(this);
        btnEmail.setOnClickListener(this);
        btnLinkedIn.setOnClickListener(this);

        // getColumnIndexOrThrow makes a cursor that lacks any of these columns fail with
        // IllegalArgumentException instead of reading index -1.
        int speakerNameIndex = cursor.getColumnIndexOrThrow("speaker_name");
        String speakerName = cursor.getString(speakerNameIndex);

        int speakerCompanyIndex = cursor.getColumnIndexOrThrow("speaker_company");
        String speakerCompany = cursor.getString(speakerCompanyIndex);

        int speakerPositionIndex = cursor.getColumnIndexOrThrow("speaker_position");
        String speakerPosition = cursor.getString(speakerPositionIndex);

        int speakerImageURLIndex = cursor.getColumnIndexOrThrow("speaker_picture");
        String speakerImageURL = cursor.getString(speakerImageURLIndex);

        int speakerTwitterIndex = cursor.getColumnIndexOrThrow("speaker_twitter");
        String speakerTwitter = cursor.getString(speakerTwitterIndex);

        int speakerEmailIndex = cursor.getColumnIndexOrThrow("speaker_email");
        String speakerEmail = cursor.getString(speakerEmailIndex);

        int speakerLinkedInIndex = cursor.getColumnIndexOrThrow("speaker_linkedin");
        String speakerLinkedIn = cursor.getString(speakerLinkedInIndex);

        int speakerCVIndex = cursor.getColumnIndexOrThrow("speaker_cv");
        String speakerCV = cursor.getString(speakerCVIndex);

        // A null column counts as length 0, so null and empty values hide the button alike.
        int speakerTwitterLenght = speakerTwitter == null ? 0 : speakerTwitter.length();
        int speakerMailLenght = speakerEmail == null ? 0 : speakerEmail.length();
        int speakerLinkedLenght = speakerLinkedIn == null ? 0 : speakerLinkedIn.length();

        if(speakerTwitterLenght > 1){
            // The Twitter tag is the handle passed through the mention string resource, while
            // email and LinkedIn store the raw column value.
            btnTwitter.setTag(mContext.getString(R.string.mention, speakerTwitter));
            btnTwitter.setVisibility(View.VISIBLE);
        }else{
            btnTwitter.setVisibility(View.GONE);
        }

        if(speakerMailLenght > 1){
            btnEmail.setVisibility(View.VISIBLE);
            btnEmail.setTag(speakerEmail);
        }else{
            btnEmail.setVisibility(View.GONE);
        }

        if(speakerLinkedLenght > 1){
            btnLinkedIn.setTag(speakerLinkedIn);
            btnLinkedIn.setVisibility(View.VISIBLE);
        }else{
            btnLinkedIn.setVisibility(View.GONE);
        }

        // INVISIBLE rather than GONE keeps the wrapper's space in the row when a speaker has no
        // social links.
        if(speakerTwitterLenght < 1 && speakerLinkedLenght < 1 && speakerMailLenght < 1){
            socialWrapper.setVisibility(View.INVISIBLE);
        }else{
            socialWrapper.setVisibility(View.VISIBLE);
        }
        tvSpeakerName.setTypeface(arialBold);
        tvSpeakerCompany.setTypeface(arialBold);
        tvSpeakerPosition.setTypeface(arial);
        tvSpeakerName.setText(speakerName);
        tvSpeakerCompany.setText(speakerCompany);
        tvSpeakerPosition.setText(speakerPosition);

        // A non-empty CV adds an arrow drawable to the right of the name. The else branch clears
        // it so that a recycled row does not keep a previous speaker's arrow.
        if(!TextUtils.isEmpty(speakerCV)){
            tvSpeakerName.setCompoundDrawablesWithIntrinsicBounds(0,0,R.drawable.gen_flecha_btn,0);
        }else{
            tvSpeakerName.setCompoundDrawablesWithIntrinsicBounds(0,0,0,0);
        }

        if(!TextUtils.isEmpty(speakerImageURL)){
            // The request is tagged with the context so that loads can be paused or cancelled as a
            // group. The default picture shows while loading and on failure.
            Picasso
                    .with(context)
                    .load(speakerImageURL)
                    .tag(context)
                    .placeholder(R.drawable.default_ponente)
                    .error(R.drawable.default_ponente)
                    .into(ivSpeakerPhoto);
        }else{
            ivSpeakerPhoto.setImageResource(R.drawable.default_ponente);
        }
    }

    @Override
    public View newView(Context context, Cursor cursor, ViewGroup parent) {
        return mInflater.inflate(R.layout.speaker_item, parent, false);
    }

    @Override
    public void onClick(View v) {
        // The id tells the listener which network was tapped; the tag was set in bindView when the
        // button was made visible.
        int vId = v.getId();
        String socialString = (String) v.getTag();
        onSocialClickListener.onSocialNetworkClicked(socialString, vId);
    }

    /**
     * Implemented by the Context passed to the constructor. socialString is the button's tag, and
     * viewId is the id of btn_twitter, btn_mail or btn_linkedin.
     */
    public interface OnSocialClickListener{
        void onSocialNetworkClicked(String socialString, int viewId);
    }
}
