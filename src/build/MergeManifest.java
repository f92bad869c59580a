import java.io.File;
import java.io.StringWriter;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.List;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.dom.DOMSource;
import javax.xml.transform.stream.StreamResult;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;

/**
 * java src/build/MergeManifest.java OUT APP LIB... : the part of the Android build's manifest merger that the run
 * needs. Into the app's manifest come each library's permissions and its application's components; an element
 * named as one already there (the ComponentDiscoveryService each Firebase library declares) adds only the children
 * it lacks (its registrars). ${applicationId} becomes the app's package.
 */
public class MergeManifest {
    public static void main(String[] args) throws Exception {
        DocumentBuilderFactory f = DocumentBuilderFactory.newInstance();
        Document app = f.newDocumentBuilder().parse(new File(args[1]));
        Element manifest = app.getDocumentElement();
        Element application = (Element) app.getElementsByTagName("application").item(0);
        manifest.setAttribute("xmlns:tools", "http://schemas.android.com/tools");
        for (int i = 2; i < args.length; i++)
            for (Element e : children(f.newDocumentBuilder().parse(new File(args[i])).getDocumentElement()))
                if (e.getTagName().endsWith("permission")) add(manifest, e, application);
                else if (e.getTagName().equals("application")) for (Element c : children(e)) add(application, c, null);
        StringWriter xml = new StringWriter();
        TransformerFactory.newInstance().newTransformer().transform(new DOMSource(app), new StreamResult(xml));
        Files.write(Paths.get(args[0]), xml.toString().replace("${applicationId}", manifest.getAttribute("package")).getBytes("UTF-8"));
    }

    /** Adds e to parent (before {@code before}), or joins its children to the element of the same tag and name. */
    static void add(Element parent, Element e, Node before) {
        for (Element have : children(parent))
            if (have.getTagName().equals(e.getTagName()) && have.getAttribute("android:name").equals(e.getAttribute("android:name"))) {
                for (Element c : children(e)) add(have, c, null);
                return;
            }
        parent.insertBefore(parent.getOwnerDocument().importNode(e, true), before);
    }

    static List<Element> children(Element e) {
        List<Element> list = new ArrayList<>();
        for (Node n = e.getFirstChild(); n != null; n = n.getNextSibling())
            if (n instanceof Element) list.add((Element) n);
        return list;
    }
}
