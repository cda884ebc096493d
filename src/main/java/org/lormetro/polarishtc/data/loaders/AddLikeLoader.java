/*
 * Records a like on one comment for an event, session and user. BaseLoader calls getEndpointResult
 * off the main thread and turns the JSON reply into a status Bundle.
 */
package org.lormetro.polarishtc.data.loaders;

import android.content.Context;

import java.io.IOException;
import java.security.GeneralSecurityException;

import org.lormetro.polarishtc.data.NetworkOperations;

public class AddLikeLoader extends BaseLoader {
    private final long eventId;
    private final long sessionId;
    private final long userId;
    private final long commentId;


    public AddLikeLoader(Context context, long eventId, long sessionId,
                         long userId, long commentId) {
        super(context);
        this.eventId = eventId;
        this.sessionId = sessionId;
        this.userId = userId;
        this.commentId = commentId;
    }

    @Override
    protected String getErrorKey() {
        return STATUS_MESSAGE;
    }

    /**
     * BaseLoader catches an IOException thrown here and reports SERVER_ERROR; a
     * GeneralSecurityException becomes APP_ERROR.
     */
    @Override
    protected String getEndpointResult() throws IOException, GeneralSecurityException {
        return NetworkOperations.sendLike(eventId, sessionId, userId, commentId);
    }
}
