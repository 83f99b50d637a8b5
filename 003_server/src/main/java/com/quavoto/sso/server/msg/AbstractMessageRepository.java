package com.quavoto.sso.server.msg;

import com.quavoto.com.data.Message;
import com.quavoto.com.util.MessageNameFormat;

import java.util.Map;

import javax.servlet.ServletContext;

/**
 * 
 * 메시지 레포지토리의 추상 클래스
 * 
 */
public abstract class AbstractMessageRepository implements MessageRepository
{

    /**
     * MessageRepository 의 구현 클래스는 초기화에 필요한 작업이 있으면
     * 주어진 ServletContext 와 Map 으로부터 정보를 얻어 설정해야 한다.
     * 
     * @param servletContext
     *            ServletContext까지 필요하지는 않을 것이다.
     * @param env
     */
    public abstract void init(ServletContext servletContext, Map env);

    /**
     * bundle, locale, key 로 메시지를 얻어온다. 메시지의 불러오기는 구현체마다 다를 수 있다. 따라서 불러오는 방법은 구현에 따라
     * 다르다. 불러오기에 실패하는 경우 null 이 반환된다.
     * 
     * @param bundle
     * @param locale
     * @param key
     * @return
     */
    public abstract String loadMessage(String bundle, String locale, String key);

    /**
     * 메시지를 불러와 파라미터를 치환하여 반환한다. 메시지가 없으면 메시지 키를 반환한다.
     */
    public String getMessage(String bundle, String locale, Message message)
    {
        // The message key also serves as the fallback text when nothing usable is loaded.
        String msgKey = message.getKey();
        String loadedMessage = loadMessage(bundle, locale, msgKey);
        Map param = message.getParamMap();
        // messageFormat passes null or blank text through unchanged, so the fallback check below
        // still sees it.
        loadedMessage = messageFormat(loadedMessage, param);
        // A missing message and one that is blank after substitution both return the key, so
        // callers get the key instead of null or whitespace.
        return (loadedMessage == null || "".equals(loadedMessage.trim())) ? msgKey
                : loadedMessage;
    }

    /**
     * message 에서 파라미터를 치환하여 반환한다.
     * 
     * @param message
     *            파라미터를 치환할 메시지
     * @return 파라미터를 치환한 메시지
     */
    protected String messageFormat(String message, Map param)
    {
        // There is nothing to substitute in null or blank text.
        if (message == null || message.trim().equals("")) return message;
        // Without parameters the text comes back untouched, placeholders included.
        if (param == null || param.size() == 0) return message;
        MessageNameFormat format = new MessageNameFormat(message);
        return format.format(param);
    }
}
