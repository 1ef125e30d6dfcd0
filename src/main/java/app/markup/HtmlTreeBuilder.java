/*
 * Builds a node tree from tokens without HTML's insertion rules. Start tags nest under the element
 * on top of the open-element stack, and end tags close back to the nearest open element with the
 * same name. initialise seeds that shared stack with the document, and insertNode always appends
 * to currentElement, so the top of the stack decides where each new node lands. Output is set to
 * XML syntax.
 */
package app.markup;

import app.helper.ParseLog;
import app.nodes.Comment;
import app.nodes.Document;
import app.nodes.DocumentType;
import app.nodes.Element;
import app.nodes.Node;
import app.nodes.TextNode;
import app.nodes.XmlDeclaration;
import app.parsing.FragmentParser;

public class HtmlTreeBuilder extends BaseTreeBuilder {

    private void insertNode(Node node) {
        currentElement().appendChild(node);
    }

    /**
     * Searches the stack from the top for the nearest element whose tag name equals the end tag's.
     * An end tag with no open match is ignored; otherwise that element and everything opened above
     * it are popped. For open a > b > c, </b> pops c and b and leaves a on top.
     */
    private void closeElement(Token.EndTag endTag) {
        final String name = endTag.name();
        Element el = null;
        for (int pos = stack.size() - 1; pos >= 0; pos--) {
            Element next = (Element) stack.get(pos);
            if (next.tagName().equals(name)) {
                el = next;
                break;
            }
        }
        if (el == null) return;

        for (int pos = stack.size() - 1; pos >= 0; pos--) {
            Element next = (Element) stack.get(pos);
            stack.remove(pos);
            if (next == el)
                break;
        }
    }

    @Override
    HtmlTreeBuilderState defaultState() {
        return HtmlTreeBuilderState.INITIAL;
    }

    @Override
    protected void initialise(String input, String baseUri, ParseErrorList errors, HtmlTreeBuilderState state) {
        super.initialise(input, baseUri, errors, state);
        // The document sits at the bottom of the stack, so nodes that come before any start tag
        // attach to it.
        stack.add(document);
        document.outputSettings().syntax(Document.OutputSettings.Syntax.xml);
    }

    @Override
    protected boolean processToken(Token token) {
        switch (token.type) {
            case StartTag:
                insertStartTag(token.asStartTag());
                break;
            case EndTag:
                closeElement(token.asEndTag());
                break;
            case Comment:
                insertComment(token.asComment());
                break;
            case Character:
                insertCharacter(token.asCharacter());
                break;
            case Doctype:
                insertDoctype(token.asDoctype());
                break;
            case EOF:
                // EOF needs no action, and every token, even one of an unexpected type, makes this
                // method return true.
                break;
            default:
                ParseLog.error("Unexpected token type: " + token.type);
        }
        return true;
    }

    Element insertStartTag(Token.StartTag startTag) {
        final Tag tag = Tag.valueOf(startTag.name(), settings);
        Element el = new Element(tag, baseUri, settings.normalizeAttributes(startTag.attributes));
        insertNode(el);
        // A self-closing tag is not pushed, so the nodes that follow become its siblings; only
        // tags unknown to Tag are marked self-closing.
        if (startTag.isSelfClosing()) {
            tokeniser.acknowledgeSelfClosingFlag();
            if (!tag.isKnownTag())
                tag.setSelfClosing();
        } else {
            stack.add(el);
        }

        return el;
    }

    void insertCharacter(Token.Character characterToken) {
        final Node node = new TextNode(characterToken.getData(), baseUri);
        insertNode(node);
    }

    void insertComment(Token.Comment commentToken) {
        final Comment comment = new Comment(commentToken.getData(), baseUri);
        Node insert = comment;

        // a bogus comment like <!text> or <?text?> becomes a declaration node
        if (commentToken.bogus) {
            final String data = comment.getData();
            // The length check keeps substring(1, length - 1) from failing on a lone ! or ?. For
            // data ?xml version="1.0"? the fragment parsed is <xml version="1.0">, whose first
            // element supplies the declaration name xml and the attribute version.
            if (data.length() > 1 && (data.startsWith("!") || data.startsWith("?"))) {
                final Document doc = FragmentParser.parseFragment("<" + data.substring(1, data.length() - 1) + ">", baseUri, Parser.htmlParser());
                final Element el = doc.child(0);
                insert = new XmlDeclaration(settings.normalizeTag(el.nodeName()), comment.baseUri(), data.startsWith("!"));
                insert.attributes().addAll(el.attributes());
            }
        }

        insertNode(insert);
    }

    void insertDoctype(Token.Doctype doctypeToken) {
        final DocumentType doctype = new DocumentType(settings.normalizeTag(doctypeToken.getName()), doctypeToken.getPublicIdentifier(), doctypeToken.getSystemIdentifier(), doctypeToken.isForceQuirks(), baseUri);
        insertNode(doctype);
    }
}
