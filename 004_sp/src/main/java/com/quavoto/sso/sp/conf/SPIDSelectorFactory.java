/*
 * Holds one process-wide SPIDSelector, chosen when the class is loaded. init reads the
 * SPIDSelectorClass setting, loads that class through the current thread's context class loader
 * and creates it with its no-argument constructor. If that fails, it uses DefaultSPIDSelector
 * instead. Callers reach the selector through getInstance().getSPIDSelector().
 */
package com.quavoto.sso.sp.conf;

import com.quavoto.com.util.Asserter;
import com.quavoto.sso.com.logging.Logger;
import com.quavoto.sso.server.conf.Config;
import com.quavoto.sso.sp.cont.SPServerConstants;

/**
 * singleton factory class.
 */
public class SPIDSelectorFactory {

    /**
     * Created eagerly during class initialisation, so the selector setting is read once and later
     * changes to it are not picked up.
     */
    private static SPIDSelectorFactory factory = new SPIDSelectorFactory();

    private SPIDSelector spIDSelector;

    /**
     * @return return singleton
     */
    public static SPIDSelectorFactory getInstance() {
        return factory;
    }

    private SPIDSelectorFactory() {
        init();
    }

    private void init() {
        String selectorClassName = Config.getStringValue(SPServerConstants.SP_ID_SELECTOR_CLASS);
        if (Asserter.isNotNullAndNotEmpty(selectorClassName)) {
            ClassLoader classLoader = Thread.currentThread().getContextClassLoader();
            try {
                Class selectorClass = classLoader.loadClass(selectorClassName);
                this.spIDSelector = (SPIDSelector ) selectorClass.newInstance();
                Logger.infoProc(new StringBuffer("setted ").append(selectorClassName) //$NON-NLS-1$
                                                                                .toString());
            } catch (Exception e) {
                Logger.errorProc(e);
            }
        }
        if (this.spIDSelector == null) {
            this.spIDSelector = new DefaultSPIDSelector();
            StringBuffer buffer = new StringBuffer("setted ");//$NON-NLS-1$
            Logger.infoProc(buffer.append(DefaultSPIDSelector.class.getName())
                                                                .toString());
        }
    }

    public SPIDSelector getSPIDSelector() {
        return this.spIDSelector;
    }
}
