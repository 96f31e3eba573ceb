/*
 * Post-processor that wraps each image not already inside a Link in a new Link with the same
 * destination and title. Traversal is depth-first: children first, then the node itself, then its
 * following siblings.
 */
package im.crisp.common.markdown.image;

import org.commonmark.node.Image;
import org.commonmark.node.Link;
import org.commonmark.node.Node;
import org.commonmark.parser.PostProcessor;

public final class CrispImagePostProcessor implements PostProcessor {

    public CrispImagePostProcessor() {
        super();
    }

    @Override
    public Node process(Node node) {
        // process children
        Node child = node.getFirstChild();
        if (child != null) {
            process(child);
        }

        if (node instanceof Image) {
            // After wrapping, node is the new Link, whose next sibling is the image's former next
            // sibling, so sibling traversal continues unchanged.
            node = processImage(node);
        }

        // process siblings
        Node sibling = node.getNext();
        if (sibling != null) {
            process(sibling);
        }

        return node;
    }

    private Node processImage(Node node) {
        Node parent;
        Node next;
        Node previous;

        parent = node.getParent();
        next = node.getNext();
        previous = node.getPrevious();

        // For example, a paragraph [Text, Image, Text] becomes [Text, Link(Image), Text]. A lone
        // image child has no sibling to anchor the Link, so it is attached through
        // parent.appendChild instead.
        if (!(parent instanceof Link)) { // if image is not inside link
            Image image = (Image) node;
            String destination = image.getDestination();
            String title = image.getTitle();
            Link link = new Link(destination, title);
            if (previous != null) {
                previous.insertAfter(link);
            }
            if (next != null) {
                next.insertBefore(link);
            }
            link.appendChild(node);
            if (previous == null && next == null && parent != null) {
                parent.appendChild(link);
            }
            return link;
        } else {
            return node;
        }
    }
}
