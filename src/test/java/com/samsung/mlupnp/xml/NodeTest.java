package com.samsung.mlupnp.xml;

import static org.junit.Assert.assertEquals;

import java.io.ByteArrayInputStream;
import java.nio.charset.StandardCharsets;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class NodeTest {

    /** What toString escapes, Parser gives back; the layout between elements is no value. */
    @Test
    public void escapesTextAndReadsItBack() throws ParserException {
        Node list = new Node("appList");
        list.setAttribute("name", "a\"b");
        Node app = new Node("app");
        app.setValue("<x> & 'y'");
        list.addNode(app);
        String text = list.toString();
        assertEquals("<appList name=\"a&quot;b\"><app>&lt;x&gt; &amp; &apos;y&apos;</app></appList>",
                text);

        Node root = new Parser().parse(new ByteArrayInputStream(("<?xml version=\"1.0\"?>\n<root>\n  "
                + text + "\n</root>").getBytes(StandardCharsets.UTF_8)));
        assertEquals("", root.getValue());
        assertEquals("a\"b", root.getNode("appList").getAttributeValue("name"));
        assertEquals("<x> & 'y'", root.getNode("appList").getNode("app").getValue());
    }
}
