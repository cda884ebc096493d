/*
 * Uploads form answers for age, gender and origin. The form is marked as answered locally only
 * after the upload returns without IOException. Offline it returns SERVER_ERROR, and a failed
 * upload returns FAIL.
 */
package org.lormetro.polarishtc.data.loaders;

import android.content.Context;

import java.io.IOException;

import org.lormetro.polarishtc.data.NetworkOperations;
import org.lormetro.polarishtc.data.Utils;

/**
 * This loader send form data to server
 *
 */
public class SendFormInfoLoader extends BaseDataLoader {

    private final int ageId;
    private final int genderId;
    private final int originId;
    private final String originDescription;

    public SendFormInfoLoader(Context context, int ageId, int genderId, int originId, String originDescription) {
        super(context);

        this.ageId = ageId;
        this.genderId = genderId;
        this.originId = originId;
        this.originDescription = originDescription;
    }

    @Override
    public Register loadInBackground() {
        Register register = Register.SUCCESS;

        if (!Utils.isOnline(getContext())) {
            register = Register.SERVER_ERROR;
        } else {
            try {
                NetworkOperations.sendFormData(ageId, genderId, originId, originDescription);
            } catch (IOException e) {
                e.printStackTrace();
                return Register.FAIL;
            }
            // This line is reached only after a successful send, so a failure never sets the
            // answered flag and an offline call never reaches it.
            Utils.setAnsweredForm(getContext(), true);
        }

        return register;
    }
}
