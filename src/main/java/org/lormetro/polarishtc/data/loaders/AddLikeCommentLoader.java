/*
 * Posts a comment for one event, session and user. BaseLoader runs getEndpointResult off the main
 * thread, parses the JSON reply and returns the outcome as a status Bundle.
 */
package org.lormetro.polarishtc.data.loaders;

import android.content.Context;

import java.io.IOException;
import java.security.GeneralSecurityException;

import org.lormetro.polarishtc.data.NetworkOperations;

public class AddLikeCommentLoader extends BaseLoader {
    private final long eventId;
    private final long sessionId;
    private final long userId;
    private final String comment;

    public AddLikeCommentLoader(Context context, long eventId, long sessionId,
                                long userId, String comment) {
        super(context);
        this.eventId = eventId;
        this.sessionId = sessionId;
        this.userId = userId;
        this.comment = comment;
    }

    /**
     * When statusCode is nonzero, BaseLoader looks up this key first at the top level of the reply
     * and then inside resultset.
     */
    @Override
    protected String getErrorKey() {
        return STATUS_MESSAGE;
    }

    @Override
    protected String getEndpointResult() throws IOException, GeneralSecurityException {
        return NetworkOperations.sendLikeComment(eventId, sessionId, userId, comment);
    }
}
