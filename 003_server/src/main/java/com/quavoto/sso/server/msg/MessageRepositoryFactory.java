/*
 * Keeps one shared message repository, along with the default and supported language settings, all
 * read from a configuration map. The first init call creates the repository class named in the map
 * and initializes it; later init calls return at once. The static getters delegate to the single
 * private instance, so before init they return null for the repository and default language and
 * false for any language check.
 */
package com.quavoto.sso.server.msg;

import com.quavoto.com.util.Asserter;
import com.quavoto.sso.com.SSOFatalException;

import java.util.Map;

import javax.servlet.ServletContext;

/**
 * 메시지 레포지토리 팩토리
 *
 */
public class MessageRepositoryFactory
{
    private static MessageRepositoryFactory factory = new MessageRepositoryFactory();

    /**
     * MessageRepository 초기화
     * 
     * @param servletContext
     * @param prop
     */
    public static void init(ServletContext servletContext, Map prop) {
        // Later calls return here, so a different map passed after the first successful load is
        // ignored.
        if (factory.isInited()) return;
        factory.messageRepositoryLoad(servletContext, prop);
        // The flag is set only after the load succeeds, so if the load throws SSOFatalException
        // the factory stays uninitialized and the next init call tries again.
        factory.setInited(true);
    }

    /**
     * MessageRepository 를 반환
     * 
     * @return
     */
    public static MessageRepository getMessageRepository() {
        // This stays null until init runs, and also when the map names no repository class.
        return factory.messageRepository;
    }

    /**
     * 설정되어 있는 기본 언어코드 반환
     * 
     * @return
     */
    public static String getDefLang() {
        return factory.getDefaultLanguage();
    }

    /**
     * 지원언어에 속하는 지 여부
     * 
     * @param lang
     * @return
     */
    public static boolean isSupportLang(String lang) {
        return factory.isSupportLanguage(lang);
    }

    private boolean init = false;

    private MessageRepository messageRepository;

    private String defaultLanguage;

    private String[] supportLanguage;

    private MessageRepositoryFactory()
    {

    }

    /**
     * 초기화 여부 반환
     * 
     * @return
     */
    public boolean isInited() {
        return init;
    }

    /**
     * 
     * @param inited
     */
    private void setInited(boolean inited) {
        this.init = inited;
    }

    /**
     * 설정되어 있는 기본 언어코드 반환
     * 
     * @return
     */
    private String getDefaultLanguage() {
        return defaultLanguage;
    }

    /**
     * 지원언어에 속하는 지 여부
     * 
     * @param lang
     * @return
     */
    private boolean isSupportLanguage(String lang) {
        // A null or empty code, or an empty supported list, gives false.
        if (lang == null || "".equals(lang)) return false;
        if (supportLanguage == null || supportLanguage.length == 0) return false;
        for (int i=0; i<supportLanguage.length; i++) {
            // The match ignores case, so a requested "KO" matches a configured "ko".
            if (supportLanguage[i].equalsIgnoreCase(lang)) return true;
        }
        return false;
    }

    /* private method */

    /**
     * 메시지 레포지토리 로딩
     * 
     * @param servletContext
     * @param prop
     */
    private void messageRepositoryLoad(ServletContext servletContext, Map prop) {

        // Cleared first so that a blank class name leaves no repository set.
        messageRepository = null;

        String msgRepoClassNm = Asserter.getStringValue(prop, MessageRepository.MESSAGE_REPOSITORY);

        // A blank or missing class name skips only the repository, and the language settings below
        // are still read.
        if (msgRepoClassNm != null && !msgRepoClassNm.trim().equals("")) {

            Thread thread = Thread.currentThread();
            // The thread's context class loader is used so that classes deployed with the web
            // application can be found by name.
            ClassLoader classLoader = thread.getContextClassLoader();
            try {
                Class<?> msgRepoClass = classLoader.loadClass(msgRepoClassNm);

                // The class must have an accessible no-argument constructor, and otherwise the
                // exceptions below are raised.
                messageRepository = (MessageRepository) msgRepoClass.newInstance();

                // The repository gets the same map, so its own settings, such as a message path,
                // live next to the factory's keys.
                messageRepository.init(servletContext, prop);
            }
            catch (ClassNotFoundException e) {
                // Each reflection failure becomes SSOFatalException, which stops init before the
                // language settings are read.
                throw new SSOFatalException(e);
            }
            catch (InstantiationException e) {
                throw new SSOFatalException(e);
            }
            catch (IllegalAccessException e) {
                throw new SSOFatalException(e);
            }
        }

        defaultLanguage = Asserter.getStringValue(prop, MessageRepository.DEFAULT_LANGUAGE);

        supportLanguage = Asserter.getStringValues(prop, MessageRepository.SUPPORT_LANGUAGE);

    }

}
