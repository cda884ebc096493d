/*
 * Builds and runs one blocking HTTP call over OkHttp, set up through the nested Builder. A type
 * method (get, post, put or delete) creates a fresh Request.Builder and records the request type,
 * requestBody and addHeaders attach the rest, and build refuses to go on until a type is set. The
 * built NetworkRequest takes the Builder's client, Request.Builder and header map by reference, so
 * later Builder calls still change it. execute adds the headers, runs the call on the calling
 * thread and returns either the raw body or a JSON wrapper keyed by the NetworkTools constants.
 */
package com.calvidex.cloudtools.network;

import android.support.annotation.NonNull;

import java.io.IOException;
import java.text.Normalizer;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.concurrent.TimeUnit;

import javax.net.ssl.HostnameVerifier;
import javax.net.ssl.SSLSession;

import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;
import okhttp3.logging.HttpLoggingInterceptor;

/**
 * Class used for streamlining the rest calls and responses in the network
 */
@Deprecated
public class NetworkRequest {
    /**
     * Both timeouts are in seconds. The builder applies them when it creates its own client and
     * when one of them is set.
     */
    private static final int CONNECTION_TIMEOUT = 15;
    /**
     * Applied as the OkHttp read timeout, while CONNECTION_TIMEOUT is the connect timeout.
     */
    private static final int SOCKET_TIMEOUT = 15;
    /**
     * Media type for every body built here from a String, including the {} default for POST and
     * PUT.
     */
    private static final MediaType JSON = MediaType.parse("application/json; charset=utf-8");

    OkHttpClient okHttpClient;
    /**
     * Held by reference together with the Builder; execute() adds the headers to it and builds the
     * Request from it.
     */
    protected Request.Builder requestBuilder;
    HashMap<String, String> headers;

    boolean buildInternalJSON;
    private boolean enableLogging;
    private boolean acceptUnsuccessRequests;
    private RequestBody requestBody;
    private int connectionTimeOut;
    private int socketTimeOut;
    // -1 unset, 0 GET, 1 POST, 2 PUT, 3 DELETE
    private int requestType;
    boolean ignoreInvalidSSLServers;

    /**
     * Only references are taken from the builder, so the header map and Request.Builder are the
     * same objects the Builder keeps working on.
     */
    private NetworkRequest(Builder builder){
        this.connectionTimeOut = CONNECTION_TIMEOUT;
        this.socketTimeOut = SOCKET_TIMEOUT;
        this.requestType = -1;
        this.okHttpClient=builder.okHttpClient;
        this.buildInternalJSON=builder.buildInternalJSON;
        this.ignoreInvalidSSLServers=builder.ignoreInvalidSSLServers;
        this.headers=builder.headers;
        this.connectionTimeOut = builder.connectionTimeOut;
        this.socketTimeOut = builder.socketTimeOut;
        this.requestType = builder.requestType;

        this.requestBuilder=builder.requestBuilder;
        this.requestBody=builder.requestBody;

        this.acceptUnsuccessRequests=builder.acceptUnsuccessRequest;
        this.enableLogging=builder.enableLogging;
    }

    /**
     * The fresh Builder leaves the type at -1 and no Request.Builder, so execute() on this
     * instance throws IOException at its first check.
     */
    public NetworkRequest(){
        this(new Builder());
    }

    private void appendHeaders(HashMap<String, String> headers, Request.Builder requestBuilder) {
        if (headers != null) {
            int headersSize = headers.size();
            // keySet() and values() of an unchanged HashMap iterate in the same order, which keeps
            // keys.get(i) paired with values.get(i); e.g. {"Authorization"->"x"} adds the header
            // Authorization: x.
            ArrayList<String> keys = new ArrayList<>(headers.keySet());
            ArrayList<String> values = new ArrayList<>(headers.values());
            for (int i = 0; i < headersSize; i++) {
                requestBuilder.addHeader(keys.get(i), values.get(i));
            }
        }

    }

    private String buildResponseString(Response response) throws IOException {
        String responseString;
        int code = response.code();

        // 0 success, 1 client error (4xx), 2 any other failure
        int requestStateCode;

        // isSuccessful covers 200-299 only, so a 3xx such as 304 falls to state 2 along with 5xx.
        if (response.isSuccessful()) {
            requestStateCode = 0;
        } else if (code >= 400 && code < 500) {
            requestStateCode = 1;
        } else {
            requestStateCode = 2;
        }

        StringBuilder responseBuilder = new StringBuilder();
        // Opens the wrapper, e.g. {"request_status_code": 1 for a 404; the object is closed only
        // in the 0 and 1 branch.
        responseBuilder.append("{\"").append(NetworkTools.REQUEST_STATUS_CODE).append("\": ").append(requestStateCode);

        switch (requestStateCode) {
            case 2:
                // Closing before the throw releases the response; for 3xx or 5xx the caller gets
                // no body, only the exception.
                response.close();
                throw new IOException("Unexpected code " + response);
            case 0:
            case 1:
                responseBuilder.append(",\"").append(NetworkTools.REQUEST_SERVER_RESPONSE).append("\": ");
                // The body is inserted verbatim, not quoted, so a 404 with body {"error":"x"}
                // yields {"request_status_code": 1,"server_response": {"error":"x"}}; the result
                // is valid JSON only when the body is JSON or empty.
                String responseServer = response.body().string();
                if(responseServer.length()>0) {
                    responseBuilder.append(responseServer);
                }else{
                    // An empty body becomes the JSON empty string, giving {"request_status_code":
                    // 0,"server_response": ""} for an empty 200.
                    responseBuilder.append("\"\"");
                }
                responseBuilder.append("}");
                break;
        }
        responseString = responseBuilder.toString();

        return responseString;
    }

    public String execute() throws IOException {

        // Repeats the check in build(), covering instances made by the public no-arg constructor.
        if(requestType == -1) throw new IOException("You must set a request type (POST, PUT, DELETE, GET) before attempting to execute a network request. Try setting one via Builder");

        if (headers != null) {
            appendHeaders(headers, requestBuilder);
        }

        Request request = requestBuilder.build();
        //server response (consider errors as server response too)
        Response response = okHttpClient.newCall(request).execute();
        String responseString=null;
        boolean success;
        // With the wrapper on, 4xx is returned inside it and acceptUnsuccessRequests is not
        // consulted.
        if(buildInternalJSON){
            responseString = buildResponseString(response);
        }else{
            if(acceptUnsuccessRequests){
                int code = response.code();
                // E.g. a 401 passes here and its error body is returned as is, while a 500 is
                // still rejected.
                success = response.isSuccessful()
                        || (code >= 400 && code < 500);
            }else{
                success = response.isSuccessful();
            }
            if (!success) {
                response.close();
                throw new IOException("Unexpected code " + response);
            }

            // string() reads the whole body into memory and closes the response.
            responseString= response.body().string();
        }

        return responseString;
    }

    public static final class Builder{
        OkHttpClient okHttpClient;
        boolean buildInternalJSON;
        private boolean acceptUnsuccessRequest;
        private boolean enableLogging;
        private RequestBody requestBody;
        private int connectionTimeOut;
        private int socketTimeOut;
        private int requestType;
        protected Request.Builder requestBuilder;
        HashMap<String, String> headers;
        boolean ignoreInvalidSSLServers;

        public Builder(){
            connectionTimeOut = CONNECTION_TIMEOUT;
            socketTimeOut = SOCKET_TIMEOUT;
            requestType = -1;
            // Runs while okHttpClient is still null and both flags are false, so it yields a plain
            // client with the 15 second timeouts assigned just above; those assignments must come
            // first.
            okHttpClient=getOkHttpClient();
            buildInternalJSON =false;
            ignoreInvalidSSLServers =false;
            headers=null;

        }

        Builder(NetworkRequest networkRequest){
            okHttpClient=networkRequest.okHttpClient;
            buildInternalJSON=networkRequest.buildInternalJSON;
            ignoreInvalidSSLServers=networkRequest.ignoreInvalidSSLServers;
            headers=networkRequest.headers;
            connectionTimeOut = networkRequest.connectionTimeOut;
            socketTimeOut = networkRequest.socketTimeOut;
            requestType = networkRequest.requestType;
            requestBuilder=networkRequest.requestBuilder;
            requestBody=networkRequest.requestBody;
            acceptUnsuccessRequest=networkRequest.acceptUnsuccessRequests;
            enableLogging=networkRequest.enableLogging;
        }

        private OkHttpClient getOkHttpClient(){
            OkHttpClient.Builder clientBuilder;

            if(okHttpClient!=null){
                // newBuilder keeps the existing client's timeouts, interceptors and other
                // settings, so only the flags below are layered on.
                clientBuilder = okHttpClient.newBuilder();
            }else{
                clientBuilder = new OkHttpClient.Builder();
                clientBuilder.connectTimeout(connectionTimeOut, TimeUnit.SECONDS);
                clientBuilder.readTimeout(socketTimeOut, TimeUnit.SECONDS);
            }

            if (ignoreInvalidSSLServers) {
                clientBuilder.hostnameVerifier(new HostnameVerifier() {
                    @Override
                    public boolean verify(String hostname, SSLSession session) {
                        // Returning true for every host name turns off the check that the
                        // certificate matches the requested host.
                        return true;
                    }
                });
            }
            if (enableLogging) {
                HttpLoggingInterceptor loggingInterceptor = new HttpLoggingInterceptor();
                // BASIC logs the request line and the response code, time and size, without
                // headers or bodies.
                loggingInterceptor.setLevel(HttpLoggingInterceptor.Level.BASIC);
                clientBuilder.addInterceptor(loggingInterceptor);
            }
            return clientBuilder.build();
        }

        private Builder ignoreInvalidSSLServer(boolean ignoreInvalidSSLServers) {
            this.ignoreInvalidSSLServers=ignoreInvalidSSLServers;
            if(okHttpClient!=null){
                okHttpClient=getOkHttpClient();
            }
            return this;
        }

        public Builder get(@NonNull final String endpoint) {
            // Only spaces are escaped; a string that is still not an http or https URL makes url()
            // throw IllegalArgumentException.
            String s = endpoint.replace(" ", "%20");
            Request.Builder requestBuilder = new Request.Builder().url(s).get();
            // Each type method replaces requestBuilder, so a second type call drops the earlier
            // one with any body attached to it; a stored requestBody is not used for GET.
            this.requestType = 0;
            this.requestBuilder = requestBuilder;
            return this;
        }

        /**
         * A body stored by requestBody() before any type was set is attached here. A body supplied
         * later is attached by requestBody() directly. Until then {} is the body, as in WSRestful.
         */
        public Builder post(@NonNull final String endpoint) {
            String s = endpoint.replace(" ", "%20");
            Request.Builder requestBuilder = new Request.Builder().url(s);
            if(requestBody!=null){
                requestBuilder.post(requestBody);
            }else{
                requestBuilder.post(RequestBody.create(JSON, "{}"));
            }
            this.requestType = 1;
            this.requestBuilder = requestBuilder;
            return this;
        }


        public Builder put(@NonNull final String endpoint) {
            String s = endpoint.replace(" ", "%20");
            Request.Builder requestBuilder = new Request.Builder().url(s);

            // Same fallback as post(): the stored body if any, else {}.
            if(requestBody!=null){
                requestBuilder.put(requestBody);
            }else{
                requestBuilder.put(RequestBody.create(JSON, "{}"));
            }
            this.requestType = 2;
            this.requestBuilder = requestBuilder;
            return this;
        }


        public Builder delete(@NonNull final String endpoint) {

            String s = endpoint.replace(" ", "%20");
            Request.Builder requestBuilder = new Request.Builder().url(s);

            if(requestBody!=null){
                requestBuilder.delete(requestBody);
            }else{
                // Without a stored body the DELETE goes out through OkHttp's no-argument delete();
                // a body given later via requestBody() replaces it.
                requestBuilder.delete();
            }

            this.requestType = 3;
            this.requestBuilder = requestBuilder;
            return this;
        }

        /**
         * Ask the request builder to gather the response from the server even if the response wasn't successful.
         * This could be useful to capture the server error message e.g. HTTP 401
         *
         * @param acceptUnsuccessRequest flag to indicate if the builder should accept unsuccessful requests
         * @return the instance of the builder
         */
        public Builder acceptUnsuccessRequest(boolean acceptUnsuccessRequest) {
            // Read by execute() only when buildInternalJSON is false.
            this.acceptUnsuccessRequest = acceptUnsuccessRequest;
            return this;
        }

        public Builder enableLogging(boolean enableLogging) {
            this.enableLogging = enableLogging;
            if (okHttpClient != null) {
                // The flag takes effect only through this rebuild, since getOkHttpClient reads it
                // when adding the interceptor.
                okHttpClient = getOkHttpClient();
            }
            return this;
        }


        public Builder requestBody(String json){
            // Normalize the JSON String
            if(json != null && !json.isEmpty()) {

                // Converts the JSON string to ASCII, dropping accents and other non-ASCII chars
                json = Normalizer.normalize(json, Normalizer.Form.NFD);
                // NFD splits accented letters into a base letter plus a combining mark, and this
                // drops every non-ASCII char: "café" becomes "cafe", while a character with no
                // ASCII base is removed entirely.
                json = json.replaceAll("[^\\p{ASCII}]", "");

                RequestBody requestBody = RequestBody.create(JSON, json);
                // Routed through the RequestBody overload; a null or empty json never gets here
                // and leaves the builder unchanged.
                requestBody(requestBody);
            }
            return this;
        }

        public Builder requestBody(RequestBody requestBody){
            // With a type set, the body goes straight onto the current Request.Builder, replacing
            // the {} default; with none set it is stored for the next post, put or delete. As
            // requestBuilder is held by reference in a built NetworkRequest, calling this after
            // build() changes that request's body too.
            switch (requestType){
                case 0:
                    throw new IllegalArgumentException("GET cannot have a requestBody");
                case 1:
                    this.requestBuilder.post(requestBody);
                    break;
                case 2:
                    this.requestBuilder.put(requestBody);
                    break;
                case 3:
                    this.requestBuilder.delete(requestBody);
                    break;
                default:
                    this.requestBody = requestBody;
            }
            return this;
        }

        public Builder setOkHttpClient(@NonNull OkHttpClient okHttpClient) {
            // The stored timeouts and flags are not applied to the given client; only later calls
            // to the matching setters rebuild it.
            this.okHttpClient = okHttpClient;
            return this;
        }

        public Builder setConnectionTimeOut(int connectionTimeOut) {
            // Negative values are ignored, yet the client is still rebuilt with the current value;
            // 0 means no timeout in OkHttp.
            if(connectionTimeOut >= 0){
                this.connectionTimeOut = connectionTimeOut;
            }
            if(okHttpClient!=null){
                okHttpClient=okHttpClient.newBuilder().connectTimeout(this.connectionTimeOut, TimeUnit.SECONDS).build();
            }
            return this;
        }

        public Builder setSocketTimeOut(int socketTimeOut) {
            // Same rule as setConnectionTimeOut, applied to the read timeout.
            if(socketTimeOut >= 0){
                this.socketTimeOut = socketTimeOut;
            }
            if(okHttpClient!=null){
                okHttpClient=okHttpClient.newBuilder().readTimeout(this.socketTimeOut, TimeUnit.SECONDS).build();
            }
            return this;
        }

        public Builder addHeaders(HashMap<String, String> headers){
            // The map is kept by reference, so entries added to it before execute() still become
            // headers.
            this.headers=headers;
            return this;
        }

        public Builder buildInternalJSON(boolean buildInternalJSON){
            // When true, execute() returns the status wrapper from buildResponseString instead of
            // the raw body.
            this.buildInternalJSON=buildInternalJSON;
            return this;
        }

        public NetworkRequest build() throws IOException {

            // Without a prior get, post, put or delete call the type is still -1 and
            // requestBuilder is null, so this check stops build.
            if(requestType == -1) throw new IOException("You must set a request type (POST, PUT, DELETE, GET) before attempting to execute a network request. Try setting one via Builder");

            // From here the Builder and the NetworkRequest refer to one Request.Builder, so e.g.
            // requestBody(...) on the Builder still changes the request.
            return new NetworkRequest(this);
        }
    }

}
