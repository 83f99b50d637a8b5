/*
 * Central place for creating XML parsers and serializing DOM nodes for SAML messages. Each parse
 * overload builds a fresh DocumentBuilder from a factory configured by setup, which drops comments
 * and turns off loading of external entities and DTDs. parseStd uses a plainer factory with only
 * namespace awareness and the same entity limits. On the output side, a subtree is either
 * canonicalized with Apache XML Security or written through a JAXP identity transform, and every
 * transform overload funnels into the Result-based one.
 */
package com.quavoto.sso.saml.util;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;
import javax.xml.transform.Result;
import javax.xml.transform.Transformer;
import javax.xml.transform.TransformerException;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.dom.DOMSource;
import javax.xml.transform.stream.StreamResult;
import javax.xml.validation.Schema;
import org.apache.xml.security.c14n.CanonicalizationException;
import org.apache.xml.security.c14n.Canonicalizer;
import org.apache.xml.security.c14n.InvalidCanonicalizerException;
import org.w3c.dom.Document;
import org.w3c.dom.Node;
import org.xml.sax.InputSource;
import org.xml.sax.SAXException;
import com.quavoto.sso.com.logging.Logger;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.StringReader;
import java.io.Writer;

public class SAMLUtil
{
   private SAMLUtil()
   {
   }
   
   /**
    * Changes the given factory in place, so a factory built by a caller can take the same settings
    * as the ones made by getDocumentBuilderFactory.
    */
   public static void setup(final DocumentBuilderFactory f)
   {
      f.setCoalescing(true);
      f.setExpandEntityReferences(true);
      f.setIgnoringComments(true);
      f.setIgnoringElementContentWhitespace(true);
      f.setNamespaceAware(true);
      f.setValidating(false);
      f.setXIncludeAware(false);
      // keep external entities and DTDs from being resolved
      try
      {
         f.setFeature("http://xml.org/sax/features/external-general-entities", false);
         f.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
         f.setFeature("http://apache.org/xml/features/nonvalidating/load-external-dtd", false);
      }
      catch (ParserConfigurationException e)
      {
         // A parser that lacks one of these features ends up here. The failure is only logged, and
         // any feature after the failing one in the try block is left unapplied.
         Logger.errorProc(e);
      }
   } 
   
   public static DocumentBuilderFactory getDocumentBuilderFactory()
   {
      DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
      SAMLUtil.setup(factory);
      return factory;
   }
   
   public static DocumentBuilder createDocumentBuilder() throws ParserConfigurationException
   {
      DocumentBuilderFactory factory = SAMLUtil.getDocumentBuilderFactory();
      return factory.newDocumentBuilder();
   }
   
   /**
    * A null schema skips setSchema and gives the same non-validating builder as the no-argument
    * overload; a non-null schema makes the builder validate each parsed document against it.
    */
   public static DocumentBuilder createDocumentBuilder(Schema schema) throws ParserConfigurationException
   {
      DocumentBuilderFactory factory = SAMLUtil.getDocumentBuilderFactory();
      if (null != schema)
      {
         factory.setSchema(schema);
      }
      return factory.newDocumentBuilder();
   }
   
   public static Document parse(InputStream in) throws ParserConfigurationException, SAXException, IOException
   {
      DocumentBuilder builder = SAMLUtil.createDocumentBuilder();
      return builder.parse(new InputSource(in));
   }
   
   public static Document parse(InputSource in) throws ParserConfigurationException, SAXException, IOException
   {
      DocumentBuilder builder = SAMLUtil.createDocumentBuilder();
      return builder.parse(in);
   }
   
   /**
    * The text is read through a StringReader, so an encoding named in its XML declaration has no
    * effect on how it is decoded.
    */
   public static Document parse(String samlTxt) throws ParserConfigurationException, SAXException, IOException
   {
      DocumentBuilder builder = SAMLUtil.createDocumentBuilder();
      return builder.parse(new InputSource(new StringReader(samlTxt)));
   }
   
   /**
    * Parses with the standard JDK parser and returns a standard DOM Document.
    */
   public static Document parseStd(InputStream in) throws Exception
   {
      // Unlike setup, this factory keeps comments, whitespace-only text and separate CDATA nodes,
      // since it sets only namespace awareness and the entity limits.
      DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
      factory.setNamespaceAware(true);
      // keep external entities and DTDs from being resolved
      try
      {
         factory.setFeature("http://xml.org/sax/features/external-general-entities", false);
         factory.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
         factory.setFeature("http://apache.org/xml/features/nonvalidating/load-external-dtd", false);
      }
      catch (ParserConfigurationException e)
      {
         Logger.errorProc(e);
      }
      DocumentBuilder builder = factory.newDocumentBuilder();
      return builder.parse(new InputSource(in));
   }
   
   /**
    * Applies inclusive canonicalization with comments to the node's subtree. Comments appear only
    * if the parser kept them, which parseStd does and the builders configured by setup do not.
    */
   public static byte[] transformC14nWithComments(Node node) throws TransformerException
   {
      ByteArrayOutputStream out = new ByteArrayOutputStream();
      try
      {
         Canonicalizer.getInstance(
               Canonicalizer.ALGO_ID_C14N_WITH_COMMENTS).canonicalizeSubtree(node, out);
         return out.toByteArray();
      }
      catch (CanonicalizationException e)
      {
         // Both library failures are logged and rethrown wrapped in TransformerException, so
         // callers handle the same exception type as with transform.
         Logger.errorProc(e);
         throw new TransformerException(e);
      }
      catch (InvalidCanonicalizerException e)
      {
        Logger.errorProc(e);
        throw new TransformerException(e);
      }
   }
   
   public static byte[] transform(Node node, boolean declaration, boolean indent) throws TransformerException
   {
      ByteArrayOutputStream out = new ByteArrayOutputStream();
      SAMLUtil.transform(node, out, declaration, indent);
      return out.toByteArray();
   }
   
   public static void transform(Node node, OutputStream out) throws TransformerException
   {
      SAMLUtil.transform(node, new StreamResult(out), false, false);
   }
   
   public static void transform(Node node, OutputStream out, boolean declaration, boolean indent) throws TransformerException
   {
      SAMLUtil.transform(node, new StreamResult(out), declaration, indent);
   }
   
   public static void transform(Node node, Writer out) throws TransformerException
   {
      SAMLUtil.transform(node, new StreamResult(out), false, false);
   }
   
   public static void transform(Node node, Writer out, boolean declaration, boolean indent) throws TransformerException
   {
      SAMLUtil.transform(node, new StreamResult(out), declaration, indent);
   }
   
   /**
    * Creates a new factory and identity transformer on every call. With declaration set, the XML
    * declaration is written with UTF-8 encoding; otherwise it is omitted. The Writer and
    * OutputStream overloads without flags pass false for both, giving compact output without a
    * declaration.
    */
   public static void transform(Node node, Result result, boolean declaration, boolean indent) throws TransformerException
   {
      TransformerFactory fac = TransformerFactory.newInstance();
      Transformer tran = fac.newTransformer();
      if (declaration)
      {
         tran.setOutputProperty("encoding", "utf-8");
      }
      else
      {
         tran.setOutputProperty("omit-xml-declaration", "yes");
      }
      if (indent)
      {
         tran.setOutputProperty("indent", "yes");
      }
      
      tran.transform(new DOMSource(node), result);
   }
}
