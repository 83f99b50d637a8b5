/*
 * Models a SAML 2.0 Assertion: its ID, Version and IssueInstant attributes, the optional Issuer,
 * Signature, Subject, Conditions and Advice children, and a list of statements. unmarshalAttribute
 * fills the three attributes, and unmarshalChild dispatches each child element by qualified name
 * to a fresh object that parses itself. marshalRemainder writes the attributes, then the present
 * children in a fixed order, then every statement. ID and Signature are exposed through overrides
 * of SignableSAMLObject's accessors.
 */
package com.quavoto.sso.saml.core;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import com.quavoto.sso.saml.SAMLParseException;
import com.quavoto.sso.saml.SAMLQName;

import java.util.ArrayList;
import java.util.List;

public class Assertion extends SignableSAMLObject {

    private static final String ATTR_VERSION = "Version";
    private static final String ATTR_ISSUE_INSTANT = "IssueInstant";
    public static final SAMLQName QNAME = new SAMLQName("urn:oasis:names:tc:SAML:2.0:assertion",
            "Assertion","saml");
    /**
     * 识别断言 唯一 ID
     */
    private String id;
    /**
     * SAML 版本
     */
    private String version;
    /**
     * 发布时间
     */
    private String issueInstant;
    /**
     * 签发者
     */
    private Issuer issuer;
    /**
     * 数字签名
     */
    private Signature signature;
    /**
     * 彰显和约束主体
     */
    private Subject subject;
    /**
     * 约束条件
     */
    private Conditions conditions;
    /**
     * 附加信息
     */
    private Advice advice;
    /**
     * Authn Authz Attribute
     */
    private List statements;

    /**
     * Version defaults to "2.0" for newly built assertions. Parsing replaces it with whatever the
     * element carries, including an empty string when the attribute is missing.
     */
    public Assertion() {
        super();
        this.version = "2.0";
        statements = new ArrayList();
    }

    @Override
    public String getID() {
        return this.id;
    }

    public void setID(String id) {
        this.id = id;
    }

    public String getVersion() {
        return this.version;
    }

    public void setVersion(String version) {
        this.version = version;
    }

    public String getIssueInstant() {
        return this.issueInstant;
    }

    public void setIssueInstant(String issueInstant) {
        this.issueInstant = issueInstant;
    }

    public Issuer getIssuer() {
        return this.issuer;
    }

    public void setIssuer(Issuer issuer) {
        this.issuer = issuer;
    }

    @Override
    public Signature getSignature() {
        return this.signature;
    }

    public void setSignature(Signature signature) {
        this.signature = signature;
    }

    public Subject getSubject() {
        return this.subject;
    }

    public void setSubject(Subject subject) {
        this.subject = subject;
    }

    public Conditions getConditions() {
        return this.conditions;
    }

    public void setConditions(Conditions conditions) {
        this.conditions = conditions;
    }

    public Advice getAdvice() {
        return this.advice;
    }

    public void setAdvice(Advice advice) {
        this.advice = advice;
    }

    public List getStatements() {
        return this.statements;
    }

    public void setStatements(List statements) {
        this.statements = statements;
    }

    /**
     * Any Statement subtype can be added here; the three typed adders below put their argument
     * into the same list.
     */
    public void addStatement(Statement statement) {
        this.statements.add(statement);
    }

    public void addAuthnStatement(AuthnStatement authnStatement) {
        this.statements.add(authnStatement);
    }

    public void addAuthzDecisionStatement(AuthzDecisionStatement authzDecisionStatement) {
        this.statements.add(authzDecisionStatement);
    }

    public void addAttributeStatement(AttributeStatement attributeStatement) {
        this.statements.add(attributeStatement);
    }

    @Override
    public SAMLQName getQName() {
        return QNAME;
    }

    @Override
    protected void marshalRemainder(Document document ,Element currentNode ) throws SAMLParseException {
        // The three attributes are set whether or not they have values.
        currentNode.setAttributeNS(null,"ID",this.id);
        currentNode.setAttributeNS(null,ATTR_VERSION,this.version);
        currentNode.setAttributeNS(null,ATTR_ISSUE_INSTANT,this.issueInstant);
        // Children are appended in the order Issuer, Signature, Subject, Conditions, Advice, then
        // statements, which is the sequence the SAML assertion schema requires. Each optional
        // child is skipped when null.
        if (this.issuer != null)this.issuer.appendNotNullChildSAML(document, currentNode);
        if (this.signature != null)this.signature.appendNotNullChildSAML(document, currentNode);
        if (this.subject != null)this.subject.appendNotNullChildSAML(document, currentNode);
        if (this.conditions != null)this.conditions.appendNotNullChildSAML(document, currentNode);
        if (this.advice != null)this.advice.appendNotNullChildSAML(document, currentNode);
        /*
         * Authn Authz Attribute
         */
        appendNotNullChildSAML(this.statements,document,currentNode);
    }

    @Override
    public void unmarshalAttribute(Element element) throws SAMLParseException {
        // None of these reads checks hasAttributeNS, so a missing ID, Version or IssueInstant
        // becomes the DOM's empty string, not null.
        setID(element.getAttributeNS(null, "ID"));
        setVersion(element.getAttributeNS(null,ATTR_VERSION));
        setIssueInstant(element.getAttributeNS(null,ATTR_ISSUE_INSTANT));
    }

    @Override
    public void unmarshalChild(Element parent, Node child, SAMLQName qName) throws SAMLParseException {
        // For a single-valued child such as Issuer, a second matching element replaces the first
        // through the setter. Statements accumulate instead. Unrecognised children are ignored.
        if (Issuer.QNAME.equals(qName)) {
            Issuer issuer = new Issuer();
            issuer.unmarshal(child);
            setIssuer(issuer);
        } else if (Signature.QNAME.equals(qName)) {
            Signature signature = new Signature();
            signature.unmarshal(child);
            setSignature(signature);
        } else if (Subject.QNAME.equals(qName)) {
            Subject subject = new Subject();
            subject.unmarshal(child);
            setSubject(subject);
        } else if (Conditions.QNAME.equals(qName)) {
            Conditions conditions = new Conditions();
            conditions.unmarshal(child);
            setConditions(conditions);
        } else if (Advice.QNAME.equals(qName)) {
            Advice advice = new Advice();
            advice.unmarshal(child);
            setAdvice(advice);
        } else if (AuthnStatement.QNAME.equals(qName)) {
            AuthnStatement authnStatement = new AuthnStatement();
            authnStatement.unmarshal(child);
            addAuthnStatement(authnStatement);
        } else if (AuthzDecisionStatement.QNAME.equals(qName)) {
            AuthzDecisionStatement authzDecisionStatement = new AuthzDecisionStatement();
            authzDecisionStatement.unmarshal(child);
            addAuthzDecisionStatement(authzDecisionStatement);
        } else if (AttributeStatement.QNAME.equals(qName)) {
            AttributeStatement attributeStatement = new AttributeStatement();
            attributeStatement.unmarshal(child);
            addAttributeStatement(attributeStatement);
        }
    }
}
