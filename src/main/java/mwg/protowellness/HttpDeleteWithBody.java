/*
 * Apache HttpClient request that reports DELETE as its method while inheriting entity support, so
 * a DELETE can carry a request body.
 */
package mwg.protowellness;

import java.net.URI;

import org.apache.http.client.methods.HttpEntityEnclosingRequestBase;

class HttpDeleteWithBody extends HttpEntityEnclosingRequestBase {
    public final static String METHOD_NAME = "DELETE";
    public HttpDeleteWithBody(final String uri) {
        super();
        setURI(URI.create(uri));
    }
    public HttpDeleteWithBody(final URI uri) {
        super();
        setURI(uri);
    }
    public HttpDeleteWithBody() {
        super();
    }
    @Override
    public String getMethod() {
        return METHOD_NAME;
    }
}
