/*
 * Base for logout processors: subclasses supply doSAMLProcess, and specificLogout runs an optional
 * application logout hook named in the service provider configuration.
 */
package com.quavoto.sso.sp.process.saml;

import com.quavoto.com.process.HttpException;
import com.quavoto.com.util.Asserter;
import com.quavoto.sso.com.logging.Logger;
import com.quavoto.sso.server.ProtocolException;
import com.quavoto.sso.server.conf.SPDescriptor;
import com.quavoto.sso.sp.auth.Authenticator;
import com.quavoto.sso.sp.process.SAMLSPProcessor;

public abstract class SLOAbstractProcessor extends SAMLSPProcessor {

    protected SLOAbstractProcessor() {

    }

    protected abstract void doSAMLProcess() throws ProtocolException,
            HttpException;

    /**
     * Reads the SSOAuthenticatorClass attribute and returns quietly when it is absent or empty.
     * Otherwise it loads the class through the thread's context class loader, creates it with its
     * no-argument constructor and calls logout with the current request. Load, instantiation and
     * access failures are logged and rethrown as HttpException. A class that is not an
     * Authenticator raises ClassCastException, which is not caught here.
     */
    protected void specificLogout() throws HttpException {
        SPDescriptor spDescriptor = this.getSPDescriptor();
        if (spDescriptor == null) {
            throw new HttpException("Service Provider Configuration Not Found");
        }

        String authenticatorClassName = spDescriptor
                .getAttribute("SSOAuthenticatorClass");

        // no authenticator
        if (Asserter.isNullOrEmpty(authenticatorClassName)) {
            return;
        }

        ClassLoader cl = Thread.currentThread().getContextClassLoader();
        try {
            Class authenticatorClass = cl.loadClass(authenticatorClassName);
            Authenticator authenticator = (Authenticator) authenticatorClass
                    .newInstance();

            authenticator.logout(this.getRequest());
        } catch (ClassNotFoundException e) {
            Logger.errorProc(e);
            throw new HttpException("Authenticator Class Not Found");
        } catch (InstantiationException e) {
            Logger.errorProc(e);
            throw new HttpException("Authenticator Class Not Found");
        } catch (IllegalAccessException e) {
            Logger.errorProc(e);
            throw new HttpException("Authenticator Class Not Found");
        }
    }

}
