package org.lormetro.polarishtc.ui;

import android.app.LoaderManager;
import android.content.CursorLoader;
import android.content.Intent;
import android.content.Loader;
import android.database.Cursor;
import android.database.DataSetObserver;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.text.InputType;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RatingBar;
import android.widget.TextView;
import android.widget.Toast;

import com.afollestad.materialdialogs.MaterialDialog;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;
import java.util.HashMap;

import org.lormetro.polarishtc.R;
import org.lormetro.polarishtc.data.EventtoContract;
import org.lormetro.polarishtc.data.NetworkOperations;
import org.lormetro.polarishtc.data.Utils;
import org.lormetro.polarishtc.data.adapter.ChooserAdapter;
import org.lormetro.polarishtc.data.adapter.MarketVisitOptionsAdapter;
import org.lormetro.polarishtc.data.loaders.UploadVisitLoader;
import org.lormetro.polarishtc.data.loaders.UploadVisitPhotoLoader;
import org.lormetro.polarishtc.fragment.dialog.DevelopmentDialogFragment;

/**
 * One client visit of a team: the client, what to see there, the success checks to tick, photos
 * with captions, a comment and a rate. Sending uploads the report and then its photos; offline both
 * are kept in the pending tables. A visit already sent can't be sent again.
 */
public class MarketVisitDetailsActivity extends AppCompatActivity implements
        LoaderManager.LoaderCallbacks<Cursor>, ChooserAdapter.onPhotoTagsChangedListener {

    private static final int LOADER_VISIT = 0;
    private static final int LOADER_DEVELOPMENTS = 1;
    private static final int LOADER_CHECKS = 2;
    private static final int LOADER_UPLOAD_VISIT = 3;
    private static final int LOADER_UPLOAD_PHOTOS = 4;
    private static final int REQUEST_PHOTO = 1;

    private long mVisitId;
    private String mEventId;
    /** The encuesta id the sent report got; null while it is not sent or kept offline. */
    private String mEncuestaId;
    private MarketVisitOptionsAdapter mOptionsAdapter;
    private ChooserAdapter mChooserAdapter;
    private final ArrayList<HashMap<String, String>> mPhotos = new ArrayList<>();
    private TextView tvPhotos;
    private EditText etComment;
    private RatingBar rbRate;
    private Button btnSend;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_market_visit_details);

        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);

        Bundle extras = getIntent().getExtras();
        mVisitId = extras.getLong("client_visit_id");
        mEventId = extras.getString("event_id");

        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            actionBar.setTitle(extras.getString("group_name"));
            actionBar.setDisplayHomeAsUpEnabled(true);
        }

        tvPhotos = (TextView) findViewById(R.id.tv_visit_photos);
        etComment = (EditText) findViewById(R.id.et_visit_comment);
        rbRate = (RatingBar) findViewById(R.id.rb_visit_rate);
        btnSend = (Button) findViewById(R.id.btn_send_visit);

        mOptionsAdapter = new MarketVisitOptionsAdapter(this, null, 0);
        showRows((LinearLayout) findViewById(R.id.ll_visit_checks), mOptionsAdapter);
        mChooserAdapter = new ChooserAdapter(this, mPhotos);
        mChooserAdapter.setOnPhotoTagsChangedListener(this);
        showRows((LinearLayout) findViewById(R.id.ll_visit_photos), mChooserAdapter);
        onPhotoTagsChanged(0);

        findViewById(R.id.btn_add_photo).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent pick = new Intent(Intent.ACTION_GET_CONTENT).setType("image/*");
                startActivityForResult(pick, REQUEST_PHOTO);
            }
        });
        btnSend.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                sendVisit();
            }
        });

        getLoaderManager().initLoader(LOADER_VISIT, null, this);
        getLoaderManager().initLoader(LOADER_DEVELOPMENTS, null, this);
        getLoaderManager().initLoader(LOADER_CHECKS, null, this);
    }

    /** Shows every row of the adapter in the box, and again after each change. */
    private static void showRows(final LinearLayout box, final BaseAdapter adapter) {
        adapter.registerDataSetObserver(new DataSetObserver() {
            @Override
            public void onChanged() {
                box.removeAllViews();
                for (int i = 0; i < adapter.getCount(); i++) {
                    box.addView(adapter.getView(i, null, box));
                }
            }
        });
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            onBackPressed();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode != REQUEST_PHOTO || resultCode != RESULT_OK || data == null) {
            return;
        }
        final String path = Utils.getPath(this, data.getData());
        if (path == null) {
            return;
        }
        new MaterialDialog.Builder(this)
                .title(R.string.photo_caption)
                .positiveText(R.string.add)
                .negativeText(R.string.cancel)
                .inputType(InputType.TYPE_CLASS_TEXT)
                .input(0, 0, true, new MaterialDialog.InputCallback() {
                    @Override
                    public void onInput(@NonNull MaterialDialog dialog, CharSequence input) {
                        HashMap<String, String> photo = new HashMap<>();
                        photo.put("prefix_new_file_path_string", path);
                        photo.put("prefix_comment_string", input.toString());
                        mChooserAdapter.add(photo);
                    }
                }).show();
    }

    @Override
    public void onPhotoTagsChanged(int photoQuantity) {
        tvPhotos.setText(getString(R.string.visit_photos, photoQuantity));
    }

    private void sendVisit() {
        Bundle params = new Bundle();
        // The screen gets the event id as a String, the loader reads a long.
        params.putLong("event_id", Long.parseLong(mEventId));
        params.putLong("client_visit_id", mVisitId);
        params.putString(UploadVisitLoader.PREFIX_CLIENT_VISIT_COMMENT, etComment.getText().toString());
        params.putInt(UploadVisitLoader.PREFIX_CLIENT_VISIT_RATING, (int) rbRate.getRating());
        params.putString(UploadVisitLoader.PREFIX_CHECKED_ITEMS_IDS, mOptionsAdapter.getCheckedItems());
        btnSend.setEnabled(false);
        getLoaderManager().restartLoader(LOADER_UPLOAD_VISIT, params, uploadCallbacks).forceLoad();
    }

    /** The report first; once it is sent or kept, its photos under the encuesta id it got. */
    private final LoaderManager.LoaderCallbacks<Bundle> uploadCallbacks = new LoaderManager.LoaderCallbacks<Bundle>() {
        @Override
        public Loader<Bundle> onCreateLoader(int id, Bundle args) {
            if (id == LOADER_UPLOAD_VISIT) {
                return new UploadVisitLoader(MarketVisitDetailsActivity.this, args);
            }
            return new UploadVisitPhotoLoader(MarketVisitDetailsActivity.this, mPhotos, mEncuestaId, mVisitId);
        }

        @Override
        public void onLoadFinished(Loader<Bundle> loader, Bundle result) {
            if (loader.getId() == LOADER_UPLOAD_VISIT) {
                if (result.getInt("prefix_status_code") == 0) {
                    mEncuestaId = result.getString("prefix_encuesta_id");
                    getLoaderManager().restartLoader(LOADER_UPLOAD_PHOTOS, null, this).forceLoad();
                } else {
                    btnSend.setEnabled(true);
                    Toast.makeText(MarketVisitDetailsActivity.this, R.string.error_server_try_later, Toast.LENGTH_LONG).show();
                }
                return;
            }
            // Offline the report has no encuesta id: it was kept to be sent later.
            Toast.makeText(MarketVisitDetailsActivity.this,
                    mEncuestaId != null ? R.string.visit_sent : R.string.success_question_sent_content_fail, Toast.LENGTH_LONG).show();
            finish();
        }

        @Override
        public void onLoaderReset(Loader<Bundle> loader) {
        }
    };

    @Override
    public Loader<Cursor> onCreateLoader(int id, Bundle args) {
        String[] visitId = {String.valueOf(mVisitId)};
        switch (id) {
            case LOADER_VISIT:
                return new CursorLoader(this, EventtoContract.ClientVisit.CONTENT_URI,
                        new String[]{"client_visits._id", "client_visit_name", "client_visit_address",
                                "client_visit_description", "client_visit_image_uuid", "client_visit_image",
                                "client_visit_visit_info_sent_status"},
                        "client_visits.client_visit_id = ?", visitId, null);
            case LOADER_DEVELOPMENTS:
                return new CursorLoader(this, EventtoContract.CustomerDevelopment.CONTENT_URI,
                        new String[]{"_id", "customer_development_id", "customer_development_name",
                                "customer_development_description"},
                        "fk_client_visit_id = ?", visitId, "customer_development_order ASC");
            default:
                return new CursorLoader(this, EventtoContract.VisitCheck.CONTENT_URI,
                        new String[]{"_id", "check_id", "check_name"},
                        "fk_client_visit_id = ?", visitId, "check_order ASC");
        }
    }

    @Override
    public void onLoadFinished(Loader<Cursor> loader, Cursor data) {
        switch (loader.getId()) {
            case LOADER_VISIT:
                if (data.moveToFirst()) {
                    showVisit(data);
                }
                break;
            case LOADER_DEVELOPMENTS:
                showDevelopments(data);
                break;
            default:
                mOptionsAdapter.swapCursor(data);
        }
    }

    @Override
    public void onLoaderReset(Loader<Cursor> loader) {
        if (loader.getId() == LOADER_CHECKS) {
            mOptionsAdapter.swapCursor(null);
        }
    }

    private void showVisit(Cursor visit) {
        ((TextView) findViewById(R.id.tv_visit_name)).setText(visit.getString(visit.getColumnIndexOrThrow("client_visit_name")));
        ((TextView) findViewById(R.id.tv_visit_address)).setText(visit.getString(visit.getColumnIndexOrThrow("client_visit_address")));
        ((TextView) findViewById(R.id.tv_visit_description)).setText(
                visit.getString(visit.getColumnIndexOrThrow("client_visit_description")));
        String imageUrl = NetworkOperations.buildVisitImageURL(visit.getString(visit.getColumnIndexOrThrow("client_visit_image_uuid")),
                visit.getString(visit.getColumnIndexOrThrow("client_visit_image")));
        Picasso.with(this).load(imageUrl).into((ImageView) findViewById(R.id.iv_visit_image));

        boolean sent = visit.getInt(visit.getColumnIndexOrThrow("client_visit_visit_info_sent_status")) == 1;
        mOptionsAdapter.setEnableChecks(!sent);
        btnSend.setEnabled(!sent);
    }

    /** A row for each development; a tap shows it with its first image. */
    private void showDevelopments(Cursor developments) {
        LinearLayout box = (LinearLayout) findViewById(R.id.ll_visit_developments);
        box.removeAllViews();
        for (developments.moveToFirst(); !developments.isAfterLast(); developments.moveToNext()) {
            final long developmentId = developments.getLong(developments.getColumnIndexOrThrow("customer_development_id"));
            final String name = developments.getString(developments.getColumnIndexOrThrow("customer_development_name"));
            final String description = developments.getString(
                    developments.getColumnIndexOrThrow("customer_development_description"));
            TextView row = (TextView) LayoutInflater.from(this).inflate(android.R.layout.simple_list_item_1, box, false);
            row.setText(name);
            row.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    DevelopmentDialogFragment.newInstance(name, description, developmentImage(developmentId))
                            .show(getFragmentManager(), "development");
                }
            });
            box.addView(row);
        }
    }

    private String developmentImage(long developmentId) {
        try (Cursor image = getContentResolver().query(EventtoContract.CustomerDevelopmentImages.CONTENT_URI,
                new String[]{"customer_development_image_uudi", "customer_development_image_name"},
                "fk_customer_development_id = ?", new String[]{String.valueOf(developmentId)},
                "customer_development_image_id ASC")) {
            return image != null && image.moveToFirst()
                    ? NetworkOperations.buildVisitImageURL(image.getString(0), image.getString(1)) : null;
        }
    }
}
