/*
 * Serializes messages to the braced id/action/data text in UTF-8 and parses one such frame off the
 * front of a received buffer, leaving the unread tail in that same buffer so the caller can
 * prepend it to the bytes it reads next.
 */
package com.quavoto.sso.server.socket;

import com.quavoto.sso.com.logging.Logger;

import java.io.Serializable;
import java.io.UnsupportedEncodingException;
import java.nio.ByteBuffer;
import java.nio.CharBuffer;
import java.nio.charset.Charset;

public class SocketMessage implements Serializable {

	private static final long serialVersionUID = 7090492106564650080L;

	public static final String CHARSET = "utf-8";
	
	//{id:"service", action:"action", data:"json"}
	private String id;
	private String action;
	private String data;
	
	public SocketMessage(){}
	
	public SocketMessage(String id){
		this.id = id;
	}
	
	public String getId() {
		return id;
	}
	public void setId(String id) {
		this.id = id;
	}
	public String getAction() {
		return action;
	}
	public void setAction(String action) {
		this.action = action;
	}
	public String getData() {
		return data;
	}
	public void setData(String data) {
		this.data = data;
	}

	public String toString(){
		StringBuffer buffer = new StringBuffer();
		buffer.append("{id:\"").append(id);
		// A null action or data is written as an empty field, so parse reads it back as an empty
		// string rather than null.
		buffer.append("\", action:\"").append(action == null ? "" : action);
		buffer.append("\", data:\"").append(data == null ? "" : data);
		buffer.append("\"}");
		return buffer.toString();
	}
	
	public byte[] toByteArray(){
		String data = toString();
		try{
			return data.getBytes(CHARSET);
		}catch(UnsupportedEncodingException e){
			return null;
		}
	}
	
	public static SocketMessage parse(ByteBuffer byteBuffer){
		Charset charset = Charset.forName(CHARSET);	
		CharBuffer charBuffer = charset.decode(byteBuffer);
		
		StringBuffer data = new StringBuffer();
		boolean finish = false;
		char ch = ' ', befCh = ' ';
		
		while(true){
			int remain = charBuffer.remaining();
			if(remain == 0) break;
			
			ch = charBuffer.get();
			
			switch(ch){
			case '}':
				// A brace preceded by a backslash is kept as data, so the frame ends only at the
				// first unescaped closing brace.
				if(befCh == '\\') data.append(ch);
				else{
					finish = true;
					data.append(ch);
				}
				break;
			default: 
				data.append(ch);
			}
			
			if(finish) break;
			befCh = ch;
		}
		int remain = charBuffer.remaining();
		if(remain > 0) {
			// make buffer
			ByteBuffer remainBuffer = charset.encode(charBuffer);
			remain = remainBuffer.remaining();
			// The leftover bytes are copied to the start of the caller's buffer and flipped, so
			// for input {...}{id: the caller gets back exactly {id: ready to read.
			byteBuffer.clear();
			
			// pushback to remain message
			byte[] remainBytes = new byte[remain];
			remainBuffer.get(remainBytes);
			byteBuffer.put(remainBytes);
			// reset byteBuffer
			byteBuffer.flip();
		}
		
		// Frames under 22 characters give a null result; whitespace-only input, such as the single
		// space the health check sends, is dropped without a warning.
		if(data.length() < 22) {
			String receivedData = data.toString();
			receivedData = receivedData.trim();
			if(!receivedData.equals("")) Logger.warnProc(new StringBuffer("Wrong Data : ").append(data.toString()).toString());	
			return null;
		}
		
		SocketMessage message = new SocketMessage();
		String msg = data.toString();
		message.id = getSubString(msg, "{id:\"",	"\", action:\"");
		message.action = getSubString(msg, "\", action:\"",	"\", data:\"");
		message.data = getSubString(msg, "\", data:\"",	"\"}");
		
		return message;
	}

	private static String getSubString(String data, String start, String end) {
		int st = data.indexOf(start);
		int en = data.indexOf(end);
		// Each field is taken between the first occurrences of its two delimiters; if either
		// delimiter is absent the field is null.
		if (st == -1 || en == -1) return null;

		return data.substring(st + start.length(), en);	
	}
}
