/*
 * Parses the XML of an incoming file message once, in the constructor, with a pull parser, and
 * keeps both the raw text and the resulting UserProfile. Only start tags whose namespace contains
 * the file-message namespace, other than the x wrapper, are read, and each known child name fills
 * one field. toXML hands back the text as given, while getNamespace asks the parser left over from
 * parsing.
 */
package unnamed;

import android.util.Log;
import android.util.Xml;

import java.io.ByteArrayInputStream;
import java.io.IOException;

import org.jivesoftware.smack.packet.PacketExtension;
import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

/**
 * Parses a file-message packet into a UserProfile, which then holds the file data, when
 * constructed.
 */
public class FileMessageExtension implements PacketExtension {

	private String xml;
	
	protected final String tagName = "x";
	protected final String nsAttr = "xmlns";
	
    private XmlPullParser parser;
    
    /**
     * Stays null when no matching element is seen or parsing stops before one, so getFileMessage
     * can return null.
     */
    private UserProfile fileMessage = null;
    
    public FileMessageExtension(String messagePacket){
        this.xml = messagePacket;
        parseXml();
    }
    
    private void parseXml(){
        parser = Xml.newPullParser();       
        try {
            parser.setInput(new ByteArrayInputStream(xml.getBytes()), "UTF-8");
            //读取第一个事件

            int eventType = parser.getEventType();
            
            while(eventType!=XmlPullParser.END_DOCUMENT){
                switch (eventType) {

                case XmlPullParser.START_TAG:

                    Log.i("RECV_NAME", parser.getName());
                	
					// contains lets in any namespace with this text inside it, but fields are
					// filled only when the namespace equals it exactly; a namespace that merely
					// contains it still creates an empty UserProfile.
					if (parser.getNamespace().contains("daton:event:file_message")
							&& !parser.getName().equals(tagName)) {
                    	
						if(fileMessage == null){
							fileMessage = new UserProfile();
						}
						
						if("daton:event:file_message".equals(parser.getNamespace())){
							
							//文件名
							if(parser.getName().equals("filename")){
								
								// nextText moves the parser to this element's end tag, so the
								// next() below continues after the element.
								String fileName = parser.nextText();
								fileMessage.setFileName(fileName);
								
								// 取得扩展命的值, 并设置文件类型
								if(fileName.contains(".3gp")){
									fileMessage.setType(MessageType.Video.ordinal());
								}else if(fileName.contains(".amr")){
									fileMessage.setType(MessageType.Sound.ordinal());
								}else if(fileName.contains(".jpg")){
									fileMessage.setType(MessageType.Image.ordinal());
								}else{
									fileMessage.setType(MessageType.Other.ordinal());
								}
								
							//文件大小
							}else if(parser.getName().equals("size")){
								// A size that is not a number throws NumberFormatException, which
								// neither catch below handles, so it escapes the constructor.
								fileMessage.setSize(Integer.parseInt(parser.nextText()));
								
							//下载地址
							}else if(parser.getName().equals("url")){
								fileMessage.setUrl(parser.nextText());
								
							//唯一标识码
							}else if(parser.getName().equals("datevalue")){
								fileMessage.setDateValue(parser.nextText());							
							
							//消息发送时间
							}else if(parser.getName().equals("date")){
								fileMessage.setDate(parser.nextText());
							
							//缩略图
							}else if(parser.getName().equals("thumb")){

								// 暂时将缩略图的base64, 先放置于thumbBase64里
								String base64Thumb = parser.nextText();
								
								// Both the decoded bytes and the base64 text are kept, in thumb
								// and in thumbBase64.
								byte[] thumb = Base64Util.decode(base64Thumb);
								fileMessage.setThumb(thumb);
								fileMessage.setThumbBase64(base64Thumb);
							}
						}
                    }                    
                    break;
                }
                
                // Events other than START_TAG are passed over.
                eventType = parser.next();

            }
        } catch (XmlPullParserException e) {
            // Parse errors are printed and swallowed; fields filled before the error stay set.
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }

    }

    @Override
    public String getElementName() {
        // Always returns null; tagName is used only inside parseXml.
        return null;
    }

    @Override
    public String getNamespace() {
        return this.parser.getNamespace();
    }

    @Override
    public String toXML() {
       return this.xml;
    }
	public UserProfile getFileMessage() {
		return fileMessage;
	}
}
