/*
 * Hands one received Rendezvous message to the application handler. run() reads the message's DATA
 * field through the converter and decodes bytes as UTF-8. It then parses the text as an XML
 * document, rewrites the header's subject elements in addDocInfo, and passes the document to
 * onMessageService. The message, listener and onMessageService must be set before run() is called,
 * or the resulting exception is caught and printed. Both constructors install a new
 * TibcoMessageConverter, which setMessageConverter can replace.
 */
package kr.co.galtano.dispatcher;

import com.tibco.tibrv.TibrvListener;
import com.tibco.tibrv.TibrvMsg;
import com.tibco.tibrv.TibrvTransport;

import kr.co.mesframe.esb.OnMessageService;
import kr.co.mesframe.esb.TibcoTaskExecutor;
import kr.co.mesframe.esb.bundle.TibcoMessageServiceImpl;
import kr.co.mesframe.esb.tibco.converter.TibcoMessageConverter;
import kr.co.mesframe.util.MessageUtil;

import org.jdom.Document;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class TibcoMessageTaskExecutor implements TibcoTaskExecutor {

  private static final transient Logger logger = LoggerFactory.getLogger(TibcoMessageTaskExecutor.class);

  private TibrvMsg message;
  private TibrvListener listener;
  private TibrvTransport transport;

  private TibcoMessageConverter messageConverter;
  
  private OnMessageService onMessageService;

  /**
   * Name of the Rendezvous message field that carries the XML payload; run() passes it to the
   * converter.
   */
  private String FIELD_NAME = "DATA";
  
  private String subject;
  private String repSubject;
  
  private String sourceSubjectName = "sourcesubject";
  private String replySubjectName = "replysubject";
  private String targetSubjectName = "targetsubject";
  private String transactionIDName = "transactionid";
  
  /**
   * Header paths are built by concatenation, so xpathSourceSubject is
   * "//message/header/sourcesubject". The plain *Name strings are reused as child element names
   * when addDocInfo writes values back.
   */
  private String xpathMessage = "//message";
  private String xpathHeader = xpathMessage + "/header";
  private String xpathSourceSubject = xpathHeader + "/" + sourceSubjectName;
  private String xpathReplySubject = xpathHeader + "/" + replySubjectName;
  private String xpathTargetSubject = xpathHeader + "/" + targetSubjectName;
  private String xpathTransactionID = xpathHeader + "/" + transactionIDName;

  public TibcoMessageTaskExecutor() {
    initDefaultStrategies();
  }  
  
  public TibcoMessageTaskExecutor(TibrvMsg message) {
    this.message = message;
    initDefaultStrategies();
  }
  
  public TibrvMsg getMessage() {
    return message;
  }
  
  public TibrvListener getListener() {
    return listener;
  }
  
  public void setSubject(String subject) {
    this.subject = subject;
  }
  
  public void setRepSubject(String repSubject) {
    this.repSubject = repSubject;
  }
  
  public void setMessage(TibrvMsg message) {
    this.message = message;
  }

  public void setListener(TibrvListener listener) {
    this.listener = listener;
  }

  public void setMessageConverter(TibcoMessageConverter messageConverter) {
    this.messageConverter = messageConverter;
  }
  
  private void initDefaultStrategies() {
    setMessageConverter(new TibcoMessageConverter());
  }
  
  public OnMessageService getOnMessageService() {
    return onMessageService;
  }

  public void setOnMessageService(OnMessageService onMessageService) {
    this.onMessageService = onMessageService;
  }

  public void setTransport(TibrvTransport transport) {
    this.transport = transport;
  } 
  
  public TibrvTransport getTransport() {
    return transport;
  }

  @Override
  public void run() {
    
    Document docRequest = null;
    
    Object objMsg = null;
    
    TibcoMessageServiceImpl tibcoMessageService = new TibcoMessageServiceImpl();
    
    String replySubject = null;
    
    try{
      
      // Reads the transport from the listener, so a listener that was never set throws a
      // NullPointerException here, which the catch below swallows.
      tibcoMessageService.setTransport(this.listener.getTransport());
      
      objMsg = this.messageConverter.fromMessage(this.message, FIELD_NAME);  
      
      String strMsg = null;
      
      // The converted field may come back as bytes or as text. Any other type fails the String
      // cast, and the catch below handles it.
      if (objMsg instanceof byte[]) {
        strMsg = new String((byte[])objMsg, "UTF8");
      } else {
        strMsg = (String) objMsg;
      }
      
      // The transport-level reply subject, not the XML header value, becomes the subject argument
      // of addDocInfo.
      replySubject = message.getReplySubject();
      
      docRequest = MessageUtil.convertXmlStringToDocument(strMsg);
      
      addDocInfo(replySubject, docRequest);
      
      onMessageService.onMessage(docRequest);

    }catch(Exception e){
      // Failures are only printed, so run() returns normally and onMessageService never sees a
      // message that failed to convert or parse.
      System.out.println(e.toString());
      e.printStackTrace();
    }
    
  }

  
  /**
   * 메시지의 헤더에 sourceSubject, replySubject, targetSubject를 설정한다.
   * @param subject
   * @param docRequest
   */
  private void addDocInfo(String subject, Document docRequest) {
    
    try {
      String sourceSubject = "";
      String replySubject = "";
      String targetSubject = "";
      
      try{      
        // Any exception while reading the three header values is wrapped here, wrapped again by
        // the outer catch, and ends in run()'s catch.
        sourceSubject = MessageUtil.selectNode(docRequest, xpathSourceSubject).getText();
        replySubject = MessageUtil.selectNode(docRequest, xpathReplySubject).getText();
        targetSubject = MessageUtil.selectNode(docRequest, xpathTargetSubject).getText();
        
        if(sourceSubject == null){
          logger.info("SOURCESUBJECT IS NULL");
          sourceSubject = "";
        }
        if(replySubject == null){
          logger.info("REPLYSUBJECT IS NULL");
          replySubject = "";
        }
        if(targetSubject == null){
          logger.info("TARGETSUBJECT IS NULL");
          targetSubject = "";
        }
        // Coercing a null transport reply subject to "" makes the isEmpty test below treat it as
        // absent.
        if(subject == null){
          logger.info("SUBJECT IS NULL");
          subject = "";
        }
        
      }catch(Exception e){
        throw new RuntimeException(e);
      }
      
      // Example: header targetsubject "B" and transport reply subject "R" give sourcesubject "R",
      // replysubject "B" and targetsubject "". If the reply subject is empty, the header stays as
      // it was.
      if(targetSubject != null && !targetSubject.isEmpty()){
        if(subject != null && !subject.isEmpty()){
          sourceSubject = subject;
          subject = targetSubject;
          replySubject = subject;
          targetSubject = "";
          MessageUtil.setChildText(docRequest, xpathHeader, sourceSubjectName, sourceSubject);
          MessageUtil.setChildText(docRequest, xpathHeader, replySubjectName, subject);
          MessageUtil.setChildText(docRequest, xpathHeader, targetSubjectName, targetSubject);        
        }
        
        // After a swap, targetSubject is "" and replySubject the old target, so this never
        // matches. Without one, a targetsubject equal to replysubject sets it to sourceSubject.
        if(targetSubject.equalsIgnoreCase(replySubject)){
          //ReplySubjectHeader 정보 추가
          MessageUtil.setChildText(docRequest, xpathHeader, replySubjectName, sourceSubject);
        }      
      }else{
        // With no target subject, the header's replysubject is cleared, whatever the transport
        // reply subject was.
        MessageUtil.setChildText(docRequest, xpathHeader, replySubjectName, "");
      }
      
    }catch(Exception e) {    
    // Rethrows unchecked so the caller's catch in run() stops dispatch for this message.
    throw new RuntimeException(e);
    }
  }
  
}
