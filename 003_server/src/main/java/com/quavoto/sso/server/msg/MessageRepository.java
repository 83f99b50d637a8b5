package com.quavoto.sso.server.msg;

import com.quavoto.com.data.Message;

import java.util.Map;

import javax.servlet.ServletContext;

/**
 * 
 * 메시지 레포지토리에서 메시지를 언어, 키에 따라 가져오는 기능을 제공
 * 
 */
public interface MessageRepository
{
    /**
     * Property key that names the MessageRepository implementation class. It is also the prefix of
     * the two language keys below.
     */
    public static final String MESSAGE_REPOSITORY = "MessageRepository";

    /**
     * Resolves to "MessageRepository.defaultLanguage".
     */
    public static final String DEFAULT_LANGUAGE = MESSAGE_REPOSITORY + ".defaultLanguage";

    /**
     * Resolves to "MessageRepository.supportLanguage", which is read as a list of values.
     */
    public static final String SUPPORT_LANGUAGE = MESSAGE_REPOSITORY + ".supportLanguage";

    /**
     * This key is prefixed with the implementation class name, not MESSAGE_REPOSITORY, giving
     * "MessageRepositoryPropertyImpl.msgPath".
     */
    public static final String MESSAGE_PATH = "MessageRepositoryPropertyImpl" + ".msgPath";

    /**
     * MessageRepository 의 구현 클래스는 초기화에 필요한 작업이 있으면
     * 주어진 ServletContext 와 Map 으로부터 정보를 얻어 설정해야 한다.
     * 
     * @param servletContext
     *            ServletContext까지 필요하지는 않을 것이다.
     * @param env
     */
    public void init(ServletContext servletContext, Map env);

    /**
     * 주어진 bundle, locale 에 해당하는 메시지 번들에서 주어진 message 에 해당하는 메시지를 찾아와서
     * 파라미터를 적용하여 메시지를 리턴한다.
     * 
     * @param bundle
     *            메시지 번들 이름
     * @param locale
     *            지역(해당 언어권)ISO 코드
     * @param message
     *            Message 객체
     * @return
     */
    public String getMessage(String bundle, String locale, Message message);

    /**
     * bundle, locale, key 로 메시지를 얻어온다. 메시지의 불러오기는 구현체마다 다를 수 있다. 따라서 불러오는 방법은 구현에 따라
     * 다르다. 불러오기에 실패하는 경우 null 이 반환된다.
     * 
     * @param bundle
     * @param locale
     * @param key
     * @return
     */
    public String loadMessage(String bundle, String locale, String key);
}
