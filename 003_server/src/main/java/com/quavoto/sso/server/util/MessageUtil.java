package com.quavoto.sso.server.util;

import com.quavoto.com.data.Message;
import com.quavoto.com.util.MessageNameFormat;
import com.quavoto.sso.server.msg.MessageRepository;
import com.quavoto.sso.server.msg.MessageRepositoryFactory;

import java.util.Enumeration;
import java.util.Locale;
import java.util.Map;

import javax.servlet.http.HttpServletRequest;

/**
 * メッセージ取得ユーティリティクラス。<br>
 * 
 */
public final class MessageUtil {

	private MessageUtil() {}

	/**
	 * ロケール情報を取得します。
	 * @param request {@link HttpServletRequest}
	 * @return ロケール情報
	 */
	public static String getLocale(HttpServletRequest request){

		// リクエストからのロケール情報取得
		String lang	= null;
		// Accepted locales come in the client's preference order, so the first language the
		// repository supports wins.
		Enumeration enumeration = request.getLocales();
		if(enumeration != null){
			while(enumeration.hasMoreElements()){
				Locale locale = (Locale)enumeration.nextElement();
				String locLang = locale.getLanguage();
				if(MessageRepositoryFactory.isSupportLang(locLang)){
					lang = locLang;
					break;
				}
			}
		}

		// 取得できない場合のデフォルト
		if(lang == null){
			lang = MessageRepositoryFactory.getDefLang();
		}

		return lang;
	}

	/**
	 * パラメータメッセージを整形します。<br>
	 * 
	 * @param msg メッセージ。
	 * @param param パラメータ。
	 * @return 整形後メッセージを返す。
	 */
	private static String forParamMessage(String msg,String[] param){
		// A null message is passed through unformatted instead of being handed to
		// MessageNameFormat.
		if(msg != null){
			MessageNameFormat format = new MessageNameFormat(msg);
			return format.format(param);
		}else{
			return msg;
		}
	}

	/**
	 * パラメータメッセージを整形します。<br>
	 * 
	 * @param msg メッセージ。
	 * @param param パラメータ。
	 * @return 整形後メッセージを返す。
	 */
	private static String forParamMessage(String msg,Map param){
		if(msg != null){
			MessageNameFormat format = new MessageNameFormat(msg);
			return format.format(param);
		}else{
			return msg;
		}
	}

	/**
	 * メッセージを取得します。
	 * @param messageGroup メッセージ取得対象グループ名。
	 * @param request {@link HttpServletRequest}
	 * @param messageKey 取得対象メッセージキー。
	 * @return メッセージプロパティに格納された状態のメッセージ。
	 */
	public static String getMessage(String messageGroup,HttpServletRequest request,String messageKey){
		// Resolves a supported language before lookup so the repository never sees an unsupported
		// locale.
		String	locale = getLocale(request);
		return getMessage(messageGroup,locale,messageKey);
	}

	/**
	 * メッセージを取得します。
	 * @param messageGroup メッセージ取得対象グループ名。
	 * @param request {@link HttpServletRequest}
	 * @param messageKey 取得対象メッセージキー。
	 * @param param パラメータ。
	 * @return メッセージプロパティに格納された状態のメッセージ。
	 */
	public static String getMessage(String messageGroup,HttpServletRequest request,String messageKey,String[] param){
		// Locale is taken from the request, then the lookup and formatting match the locale-string
		// overloads.
		String msg = getMessage(messageGroup,request,messageKey);
		return forParamMessage(msg,param);
	}

	/**
	 * メッセージを取得します。
	 * @param messageGroup メッセージ取得対象グループ
	 * @param request {@link HttpServletRequest}
	 * @param messageKey 取得対象メッセージ
	 * @param param Map型のパラメータ
	 * @return メッセージ
	 */
	public static String getMessage(String messageGroup,HttpServletRequest request,String messageKey,Map param){
		String msg = getMessage(messageGroup,request,messageKey);
		return forParamMessage(msg,param);
	}

	/**
	 * メッセージを取得します。
	 * @param messageGroup メッセージ取得対象グループ名。
	 * @param request {@link HttpServletRequest}
	 * @param message メッセージ。
	 * @return メッセージプロパティに格納された状態のメッセージ。
	 */
	public static String getMessage(String messageGroup,HttpServletRequest request,Message message){
		String	locale = getLocale(request);
		return getMessage(messageGroup,locale,message);
	}

	/**
	 * メッセージを取得します。
	 * @param messageGroup メッセージ取得対象グループ名。
	 * @param request {@link HttpServletRequest}
	 * @param message メッセージ。
	 * @param param パラメータ。
	 * @return メッセージプロパティに格納された状態のメッセージ。
	 */
	public static String getMessage(String messageGroup,HttpServletRequest request,Message message,String[] param){
		String msg = getMessage(messageGroup,request,message);
		return forParamMessage(msg,param);
	}

	/**
	 * メッセージを取得します。
	 * @param messageGroup メッセージ取得対象グループ名。
	 * @param request {@link HttpServletRequest}
	 * @param message メッセージ。
	 * @param param パラメータ。
	 * @return メッセージプロパティに格納された状態のメッセージ。
	 */
	public static String getMessage(String messageGroup,HttpServletRequest request,Message message,Map param){
		String msg = getMessage(messageGroup,request,message);
		return forParamMessage(msg,param);
	}

	/**
	 * メッセージを取得します。
	 * @param messageGroup メッセージ取得対象グループ名。
	 * @param locale ロケール情報。
	 * @param messageKey 取得対象メッセージキー。
	 * @return メッセージプロパティに格納された状態のメッセージ。
	 */
	public static String getMessage(String messageGroup,String locale,String messageKey){

		MessageRepository messageRepository = MessageRepositoryFactory.getMessageRepository();
		String message = messageRepository.loadMessage(messageGroup,locale,messageKey);

		// A missing entry yields the key itself, so callers never get null from this overload
		// unless the key is null.
		return (message == null)? messageKey:message;
	}

	/**
	 * メッセージを取得します。
	 * @param messageGroup メッセージ取得対象グループ名。
	 * @param locale ロケール情報。
	 * @param messageKey 取得対象メッセージキー。
	 * @param param パラメータ。
	 * @return メッセージプロパティに格納された状態のメッセージ。
	 */
	public static String getMessage(String messageGroup,String locale,String messageKey,String[] param){
		// Parameters are substituted after lookup, so a missing entry formats the key text itself.
		String msg = getMessage(messageGroup,locale,messageKey);
		return forParamMessage(msg,param);
	}

	/**
	 * メッセージを取得します。
	 * @param messageGroup メッセージ取得対象グループ名。
	 * @param locale ロケール情報。
	 * @param messageKey 取得対象メッセージキー。
	 * @param param パラメータ。
	 * @return メッセージプロパティに格納された状態のメッセージ。
	 */
	public static String getMessage(String messageGroup,String locale,String messageKey,Map param){
		String msg = getMessage(messageGroup,locale,messageKey);
		return forParamMessage(msg,param);
	}

	/**
	 * メッセージを取得します。
	 * @param messageGroup メッセージ取得対象グループ名。
	 * @param locale ロケール情報。
	 * @param message メッセージ。
	 * @return メッセージプロパティに格納された状態のメッセージ。
	 */
	public static String getMessage(String messageGroup,String locale,Message message){

		MessageRepository messageRepository = MessageRepositoryFactory.getMessageRepository();
		String msg = messageRepository.getMessage(messageGroup,locale,message);

		// On a miss the Message's key is returned; message must be non-null or this throws
		// NullPointerException.
		return (msg == null)? message.getKey():msg;
	}

	/**
	 * メッセージを取得します。
	 * @param messageGroup メッセージ取得対象グループ名。
	 * @param locale ロケール情報。
	 * @param message メッセージ。
	 * @param param パラメータ。
	 * @return メッセージプロパティに格納された状態のメッセージ。
	 */
	public static String getMessage(String messageGroup,String locale,Message message,String[] param){
		String msg = getMessage(messageGroup,locale,message);
		return forParamMessage(msg,param);
	}

	/**
	 * メッセージを取得します。
	 * @param messageGroup メッセージ取得対象グループ名。
	 * @param locale ロケール情報。
	 * @param message メッセージ。
	 * @param param パラメータ。
	 * @return メッセージプロパティに格納された状態のメッセージ。
	 */
	public static String getMessage(String messageGroup,String locale,Message message,Map param){
		String msg = getMessage(messageGroup,locale,message);
		return forParamMessage(msg,param);
	}

}
