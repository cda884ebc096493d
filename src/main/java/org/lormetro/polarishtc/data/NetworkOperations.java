/*
 * Builds the request URLs and bodies for a conference app's backend web services, plus the weather
 * service and document-viewer URLs, and sends each request through the transport helpers inherited
 * from NetworkUtils. Every public send or get method builds its URL from BASE_URL or a host()
 * call, or builds a RequestBody, then hands it to retrieveData or retrieveDataPost and returns the
 * response text unchanged. The methods are static and stateless, sharing only the BASE_URL
 * constant, so they can be called in any order. IOException from the transport is not caught here
 * and always reaches the caller. The public build methods only return URL strings for callers to
 * load or send later.
 */
package org.lormetro.polarishtc.data;

import java.io.IOException;
import java.util.ArrayList;

import okhttp3.RequestBody;

/**
 * Implements all the required Network methods.
 */

public class NetworkOperations extends NetworkUtils {

    /**
     * Resolved once, when the class loads, through the inherited host(); every backend endpoint
     * and file URL in this class is this prefix plus a relative path.
     */
    private static final String BASE_URL = host("http://app.conference-platform.example/sites/summit-site/");

    /**
     * The event id and user id go into the query string as given, without encode or parseIdEvent.
     */
    public static String getItineraryData(final String mEventId, final long mUserId) throws IOException {
        final String itineraryUrl = BASE_URL + "CloudWS/CloudWS_Get_Itinerarios.php?evento=" + mEventId + "&usuario=" + mUserId;
        return retrieveData(itineraryUrl);
    }

    /**
     * The event code passes through parseEvent and the language through parseLang before being
     * joined, so the server gets their transformed forms rather than the raw code.
     */
    public static String getEventData(final String mEventCode) throws IOException {
        final String eventURL = BASE_URL + "CloudWS/CloudWS_Get_Evento.php?clave=" + parseEvent(mEventCode)
                + "&lang=" + parseLang();
        return retrieveData(eventURL);
    }

    /**
     * This uses parseIdEvent on the id, unlike the itinerary, notification and points-of-interest
     * calls, which append their String event id unchanged.
     */
    public static String getQuestionData(final String mEventId) throws IOException {
        final String questionUrl = BASE_URL + "CloudWS/CloudWS_Get_Preguntas.php?evento=" + parseIdEvent(mEventId)
                + "&lang=" + parseLang();
        return retrieveData(questionUrl);
    }

    /**
     * The ids travel in a request body built by the inherited helper and sent with
     * retrieveDataPost, not in the query string.
     */
    public static String getLikesData(final long mEventId, final long mUserId) throws IOException {
        final RequestBody body = buildLikesRequestBody(mEventId, mUserId);
        final String URL = BASE_URL + "CloudWS/CloudWS_Get_Comentarios_Likes.php";

        return retrieveDataPost(URL, body);
    }

    /**
     * The free-text comment goes only into the request body, so this URL carries no user text.
     */
    public static String sendLikeComment(final long mEventId,
                                         final long mSessionId,
                                         final long mUserId,
                                         final String mComment) throws IOException {
        final RequestBody body = buildSendLikeCommentRequestBody(mEventId, mSessionId, mUserId, mComment);
        final String URL = BASE_URL + "CloudWS/CloudWS_Set_Comentario.php";

        return retrieveDataPost(URL, body);
    }

    /**
     * Same body-based path as sendLikeComment, with the target comment's id in place of the text.
     */
    public static String sendLike(final long mEventId,
                                  final long mSessionId,
                                  final long mUserId,
                                  final long mCommentId) throws IOException {
        final RequestBody body = buildSendLikeRequestBody(mEventId, mSessionId, mUserId, mCommentId);
        final String URL = BASE_URL + "CloudWS/CloudWS_Set_Like.php";

        return retrieveDataPost(URL, body);
    }

    public static String getSessionDocumentData(final String mEventId) throws IOException {
        final String documentsUrl = BASE_URL + "CloudWS/CloudWS_Get_Otros.php?evento=" + parseIdEvent(mEventId)
                + "&lang=" + parseLang();
        return retrieveData(documentsUrl);
    }

    /**
     * The question text is processed by parseQuestion inside buildAskQuestionUrl rather than by
     * encode, which the other free-text fields use.
     */
    public static String sendQuestionData(final long mUserId, final long mSessionId, final String mQuestion) throws IOException {
        final String askQuestionUrl = buildAskQuestionUrl(mUserId, mSessionId, mQuestion);
        return retrieveData(askQuestionUrl);
    }

    public static String getNotificationsData(final String mEventId) throws IOException {
        final String notificationUrl = BASE_URL + "CloudWS/CloudWS_Get_Alertas.php?evento=" + mEventId;
        return retrieveData(notificationUrl);
    }

    /**
     * Requests a daily forecast from OpenWeatherMap for the given coordinates; see buildWeatherURL
     * for the query.
     */
    public static String getWeatherForecast(final double mLatitude, final double mLongitude) throws IOException {
        final String weatherURL = buildWeatherURL(mLatitude, mLongitude);
        return retrieveData(weatherURL);
    }

    /**
     * Same coordinates as the forecast call but against the current-conditions endpoint.
     */
    public static String getCurrentWeather(final double mLatitude, final double mLongitude) throws IOException {
        final String weatherURL = buildCurrentWeatherURL(mLatitude, mLongitude);
        return retrieveData(weatherURL);
    }

    public static String getPointsInterest(final String mEventId) throws IOException {
        final String pointsURL = BASE_URL + "CloudWS/CloudWS_Get_POI.php?evento=" + mEventId
                + "&lang=" + parseLang();
        return retrieveData(pointsURL);
    }

    public static String getEmergencyNumbers(final String mEventId) throws IOException {
        final String emergencyURL = BASE_URL + "CloudWS/CloudWS_Get_Cont_Emergencias.php?evento=" + mEventId
                + "&lang=" + parseLang();
        return retrieveData(emergencyURL);
    }

    /**
     * The event id is a long here, so it goes into the URL as a decimal number with no parsing
     * step.
     */
    public static String getVisitData(final long mEventId) throws IOException {
        final String visitsURL = BASE_URL + "CloudWS/CloudWS_Get_Visita.php?evento=" + mEventId
                + "&lang=" + parseLang();
        return retrieveData(visitsURL);
    }

    public static String getCommentsData(final long mSesionId) throws IOException {
        final String commentsURL = BASE_URL + "CloudWS/CloudWS_Get_Comentarios.php?sesion_id=" + mSesionId;
        return retrieveData(commentsURL);
    }

    /**
     * Of the five fields, the URL builder encodes only the comment; the ids and the rate are
     * numbers.
     */
    public static String uploadPendingClientVisit(long clientVisitEventId, final long clientVisitId, final long clientVisitUserId,
                                                  final String clientVisitComment, final int clientVisitRate) throws IOException {

        final String pendingVisitURL = buildUploadPendingVisitURL(clientVisitEventId, clientVisitId, clientVisitUserId, clientVisitComment, clientVisitRate);
        return retrieveData(pendingVisitURL);
    }

    /**
     * Sends the profile as GET query parameters. Name, last name, company and position may be null
     * or empty and are turned into empty strings first; email, phone code, phone number and
     * country are passed to encode as received, and the event id is appended without encoding.
     */
    public static String registerUser(String mName,
                                      String mLastName,
                                      String mCompany,
                                      String mPosition,
                                      final String mEmail,
                                      String mPhoneCode,
                                      final String mPhoneNumber,
                                      final String mCountry,
                                      final String mEventId,
                                      final long mIdUserEvent) throws IOException {

        // Replacing null with an empty string here lets the later encode calls and length checks
        // receive a real string for these four fields.
        if (mName == null || mName.length() < 1) {
            mName = "";
        }

        if (mLastName == null || mLastName.length() < 1) {
            mLastName = "";
        }

        if (mCompany == null || mCompany.length() < 1) {
            mCompany = "";
        }

        if (mPosition == null || mPosition.length() < 1) {
            mPosition = "";
        }

        if (mCompany.length() < 1) {
            mCompany = "";
        }

        // An empty company is appended as nothing instead of going through encode, so the
        // parameter arrives as "empresa=" with no value.
        final String registerUserURL =
                BASE_URL + "CloudWS/CloudWS_Set_Usuario.php?id_user_eve=" + mIdUserEvent + "&nombre=" + encode(mName)
                        + "&apellidos=" + encode(mLastName)
                        + "&email=" + encode(mEmail)
                        + "&pais=" + encode(mCountry)
                        + "&empresa=" + (mCompany.length() < 1 ? "" : encode(mCompany))
                        + "&puesto=" + encode(mPosition)
                        + "&lada=" + encode(mPhoneCode)
                        + "&telefono=" + encode(mPhoneNumber)
                        + "&evento=" + mEventId;
        return retrieveData(registerUserURL);
    }

    public static String sendSessionRate(final long mSessionId, final long mUserId, final long mRate) throws IOException {
        final String sendSessionRate = BASE_URL + "CloudWS/CloudWS_Set_Calificaciones.php?sesion_id=" + mSessionId
                + "&id_usuario=" + mUserId
                + "&calificacion=" + mRate;
        return retrieveData(sendSessionRate);
    }

    public static String sendComment(final long mSessionId, final String mComment, final String mEmail) throws IOException {
        final String sendComment = BASE_URL + "CloudWS/CloudWS_Set_Comentarios.php?sesion_id=" + mSessionId
                + "&comentario=" + encode(mComment)
                + "&correo=" + encode(mEmail);
        return retrieveData(sendComment);
    }

    /**
     * All the work is done by the inherited sendPendingImageInternal; this method only exposes it
     * publicly.
     */
    public static String sendPendingImage(final String mPhotoUri, final String comment, final String encuestaId) throws IOException {
        return sendPendingImageInternal(mPhotoUri, comment, encuestaId);
    }

    /**
     * The ids string goes into the URL exactly as the caller formats it, with no encoding, so any
     * list separators must already be in place.
     */
    public static String sendPendingChecks(final String ids, final String pollId) throws IOException {
        final String sendPendingChecksURL = BASE_URL + "CloudWS/CloudWS_Set_Visita_Check.php?cliente_visita_exito_id=" + ids
                + "&encuesta_id=" + pollId;
        return retrieveData(sendPendingChecksURL);
    }

    /**
     * Age, gender and origin are numeric codes; only the free-text origin description is encoded.
     */
    public static String sendFormData(final int mAge, final int mGender, final int mOrigin, final String mOriginDescription) throws IOException {
        final String sendFormDataURL = BASE_URL + "CloudWS/CloudWS_Set_Encuesta_Inicio.php?id_edad=" + mAge
                + "&id_genero=" + mGender
                + "&id_origen=" + mOrigin
                + "&origen=" + encode(mOriginDescription);
        return retrieveData(sendFormDataURL);
    }

    /* STATIC URL CONSTRUCTION */

    private static String buildWeatherURL(final double mLatitude, final double mLongitude) {
        // The coordinates are appended with Java's default double-to-string form, for example 19.4
        // gives "lat=19.4". The forecast is requested in metric units.
        return host("http://api.openweathermap.org/data/2.5/forecast/daily?lat=") + mLatitude
                + "&lon=" + mLongitude + "&units=metric"
                + "&APPID=YOUR_OPENWEATHERMAP_APP_ID"
                + "&lang=sp&cnt=4";
    }

    private static String buildCurrentWeatherURL(final double mLatitude, final double mLongitude) {
        return host("http://api.openweathermap.org/data/2.5/weather?lat=") + mLatitude
                + "&lon=" + mLongitude + "&units=metric"
                + "&APPID=YOUR_OPENWEATHERMAP_APP_ID"
                + "&lang=sp";
    }

    /**
     * Full poster images and thumbnails share the posters folder; they differ only in the file
     * name the caller passes.
     */
    public static String buildImageUrl(final String eventImageName) {
        return BASE_URL + "posters/" + eventImageName;
    }

    /**
     * Visit images live under a separate uploads root, one folder per UUID, so the URL is root,
     * UUID, slash, then the file name.
     */
    public static String buildVisitImageURL(final String UUID, final String imageName) {
        return host("http://app.conference-platform.example/uploads/") + UUID + "/" + imageName;
    }

    public static String buildThumbImageUrl(final String eventImageThumbName) {
        return BASE_URL + "posters/" + eventImageThumbName;
    }

    public static String buildSessionDocumentURL(final String sessionPDF) {
        return BASE_URL + "presentaciones/" + sessionPDF;
    }

    public static String buildSpeakerPictureURL(final String speakerPictureBase) {
        return BASE_URL + "ponentes/" + speakerPictureBase;
    }

    public static String buildEventDocumentsURL(final String documentFileName) {
        return BASE_URL + "documentos/" + documentFileName;
    }

    public static String buildSponsorImage(final String sponsorLogoImg) {
        return BASE_URL + "patrocinadores/" + sponsorLogoImg;
    }

    /**
     * The push token is appended without encode, so it must already be query-safe.
     */
    public static String buildDeviceRegistrationURL(final long userId, final String refreshedToken) {
        return BASE_URL + "CloudWS/CloudWS_Insert_Token.php?id_usr=" + userId + "&token=" + refreshedToken + "&disp=1";
    }

    private static String buildAskQuestionUrl(final long mUserId, final long mSessionId, final String mQuestion) {
        return BASE_URL + "CloudWS/CloudWS_Set_Pregunta_Usuario.php?id="
                + mUserId + "&id_sesion=" + mSessionId + "&pregunta=" + parseQuestion(mQuestion);
    }

    /**
     * Encodes answers as question-answer pairs, matched by index. The loop runs over mAnswers, so
     * mQuestionIds needs at least as many entries. Example: ids [3, 5] and answers [1, 2] give
     * "resp=3-1,5-2,", and the trailing comma is then cut off.
     */
    public static String buildSendAnswersUrl(final long mUserId, final ArrayList<Integer> mQuestionIds, final ArrayList<Integer> mAnswers) {
        final StringBuilder sb = new StringBuilder();

        sb.append(BASE_URL)
                .append("CloudWS/CloudWS_Set_Respuestas.php")
                .append("?id=").append(mUserId)
                .append("&resp=");

        final int answerSizes = mAnswers.size();
        for (int i = 0; i < answerSizes; i++) {
            sb.append(mQuestionIds.get(i)).append("-").append(mAnswers.get(i)).append(",");
        }

        String url =  sb.toString();
        // This always drops the last character. With an empty answer list no comma was written, so
        // the character removed is the "=" of "resp=".
        return url.substring(0, url.length() - 1); //remove the last ','
    }

    /**
     * The target URL is appended unencoded as the viewer's url parameter, so any "&" in it would
     * start a new parameter of the viewer URL.
     */
    public static String buildGoogleDocURL(final String URL) {
        return host("http://docs.google.com/viewer?embedded=true&url=") + URL;
    }

    public static String buildUserQRUrl(final long mUserId) {
        return BASE_URL + "CloudWS/CloudWS_Set_Usuario_Evento.php?id=" + mUserId;
    }

    private static String buildUploadPendingVisitURL(final long clientVisitEventId, final long clientVisitId,
                                                     final long clientVisitUserId, final String clientVisitComment, final int clientVisitRate) {
        return BASE_URL + "CloudWS/CloudWS_Set_Visita.php?cliente_visita_id=" + clientVisitId
                + "&evento_id=" + clientVisitEventId
                + "&usuario_id=" + clientVisitUserId
                + "&comentario=" + encode(clientVisitComment)
                + "&calificacion=" + clientVisitRate;
    }

    /**
     * The caller supplies the complete URL; it is sent unchanged.
     */
    public static String sendPollData(final String URL) throws IOException {
        return retrieveData(URL);
    }

    /**
     * Same as sendPollData: the caller builds the full URL, for example with
     * buildDeviceRegistrationURL, and this only sends it.
     */
    public static String sendRegistrationToBackend(final String URL) throws IOException {
        return retrieveData(URL);
    }
}
