// Stand-in for the outside chemistry library (no registry serves it): the stand-in's own small XML format "mrv".
package beldetia.formats;

import beldetia.struc.Molecule;
import beldetia.struc.RxnMolecule;
import java.io.StringReader;
import java.util.ArrayList;
import java.util.List;
import javax.vecmath.Point2d;
import javax.vecmath.Point3d;
import javax.xml.parsers.DocumentBuilderFactory;
import org.openscience.cdk.interfaces.IAtom;
import org.openscience.cdk.interfaces.IAtomContainer;
import org.openscience.cdk.interfaces.IBond;
import org.openscience.cdk.interfaces.IDoubleBondStereochemistry;
import org.openscience.cdk.interfaces.IPseudoAtom;
import org.openscience.cdk.interfaces.IReaction;
import org.openscience.cdk.interfaces.IStereoElement;
import org.openscience.cdk.interfaces.ITetrahedralChirality;
import org.openscience.cdk.silent.Atom;
import org.openscience.cdk.silent.AtomContainer;
import org.openscience.cdk.silent.PseudoAtom;
import org.openscience.cdk.silent.Reaction;
import org.openscience.cdk.stereo.DoubleBondStereochemistry;
import org.openscience.cdk.stereo.TetrahedralChirality;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.xml.sax.InputSource;

/**
 * Reads and writes the "mrv" records: {@code <molecule>} or {@code <reaction>} elements under an
 * {@code <mrv>} root, with atoms, bonds, coordinates, charges, isotopes, stereo and properties.
 */
final class Mrv {

    /** The document start. */
    static final String HEAD = "<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n<mrv>\n";
    /** The document end. */
    static final String TAIL = "</mrv>\n";

    private static final String[] ROLES = {"reactant", "agent", "product"};

    private Mrv() {
    }

    /**
     * Returns the record element of a molecule or reaction.
     * @param m the molecule
     * @return the XML text
     */
    static String write(final Molecule m) {
        String tag = m instanceof RxnMolecule ? "reaction" : "molecule";
        StringBuilder sb = new StringBuilder("<").append(tag);
        att(sb, "title", m.getName());
        sb.append(">\n");
        if (m instanceof RxnMolecule) {
            IReaction r = ((RxnMolecule) m).getCdkReaction();
            for (String role : ROLES) {
                for (IAtomContainer c : role.equals("agent") ? r.getAgents() : role.equals("reactant") ? r.getReactants() : r.getProducts()) {
                    sb.append("<molecule role=\"").append(role).append("\">\n");
                    body(sb, c);
                    sb.append("</molecule>\n");
                }
            }
        } else {
            body(sb, m.getAtomContainer());
        }
        for (String k : m.properties().getKeys()) {
            sb.append("<p k=\"").append(esc(k)).append("\">").append(esc(String.valueOf(m.getPropertyObject(k)))).append("</p>\n");
        }
        return sb.append("</").append(tag).append(">\n").toString();
    }

    private static void body(final StringBuilder sb, final IAtomContainer c) {
        for (IAtom a : c.atoms()) {
            sb.append("<atom");
            att(sb, "el", a.getSymbol());
            att(sb, "label", a instanceof IPseudoAtom ? ((IPseudoAtom) a).getLabel() : null);
            Point2d p = a.getPoint2d();
            Point3d q = a.getPoint3d();
            att(sb, "x", p != null ? (Object) p.x : q != null ? q.x : null);
            att(sb, "y", p != null ? (Object) p.y : q != null ? q.y : null);
            att(sb, "z", p == null && q != null ? q.z : null);
            att(sb, "q", a.getFormalCharge() != null && a.getFormalCharge() != 0 ? a.getFormalCharge() : null);
            att(sb, "iso", a.getMassNumber());
            att(sb, "h", a.getImplicitHydrogenCount());
            att(sb, "map", a.getMapIdx() != 0 ? a.getMapIdx() : null);
            att(sb, "rad", c.getConnectedSingleElectronsCount(a) > 0 ? c.getConnectedSingleElectronsCount(a) : null);
            att(sb, "arom", a.isAromatic() ? 1 : null);
            sb.append("/>\n");
        }
        for (IBond b : c.bonds()) {
            sb.append("<bond a=\"").append(c.indexOf(b.getBegin())).append(' ').append(c.indexOf(b.getEnd())).append('"');
            att(sb, "o", b.getOrder() == null ? 0 : b.getOrder().numeric());
            att(sb, "arom", b.isAromatic() ? 1 : null);
            att(sb, "st", b.getDisplay() != IBond.Display.Solid ? b.getDisplay() : null);
            sb.append("/>\n");
        }
        for (IStereoElement<?, ?> se : c.stereoElements()) {
            if (se instanceof ITetrahedralChirality) {
                ITetrahedralChirality t = (ITetrahedralChirality) se;
                sb.append("<stereo atom=\"").append(c.indexOf(t.getChiralAtom())).append("\" ligands=\"");
                for (IAtom a : t.getLigands()) {
                    sb.append(c.indexOf(a)).append(' ');
                }
                sb.setLength(sb.length() - 1);
                sb.append("\" c=\"").append(t.getStereo()).append("\"/>\n");
            } else if (se instanceof IDoubleBondStereochemistry) {
                IDoubleBondStereochemistry d = (IDoubleBondStereochemistry) se;
                sb.append("<stereo bond=\"").append(c.indexOf(d.getStereoBond())).append("\" ligands=\"")
                        .append(c.indexOf(d.getBonds()[0])).append(' ').append(c.indexOf(d.getBonds()[1]))
                        .append("\" c=\"").append(d.getStereo()).append("\"/>\n");
            }
        }
    }

    private static void att(final StringBuilder sb, final String name, final Object value) {
        if (value != null) {
            sb.append(' ').append(name).append("=\"").append(esc(value.toString())).append('"');
        }
    }

    private static String esc(final String s) {
        return s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;")
                .replace("\r", "&#13;").replace("\n", "&#10;").replace("\t", "&#9;");
    }

    /**
     * Parses a record element.
     * @param rec the XML text of one record
     * @return the molecule or reaction
     * @throws Exception if the record is not well formed
     */
    static Molecule read(final String rec) throws Exception {
        Element e = DocumentBuilderFactory.newInstance().newDocumentBuilder()
                .parse(new InputSource(new StringReader(rec))).getDocumentElement();
        Molecule m;
        if (e.getTagName().equals("reaction")) {
            IReaction r = new Reaction();
            for (Element c : children(e, "molecule")) {
                String role = c.getAttribute("role");
                (role.equals("agent") ? r.getAgents() : role.equals("reactant") ? r.getReactants() : r.getProducts())
                        .addAtomContainer(body(c));
            }
            m = new RxnMolecule(r);
        } else {
            m = new Molecule();
            m.setAtomContainer(body(e));
        }
        m.setName(e.hasAttribute("title") ? e.getAttribute("title") : null);
        for (Element p : children(e, "p")) {
            m.setProperty(p.getAttribute("k"), p.getTextContent());
        }
        return m;
    }

    private static IAtomContainer body(final Element e) {
        IAtomContainer c = new AtomContainer();
        for (Element a : children(e, "atom")) {
            IAtom atom = a.hasAttribute("label") ? new PseudoAtom(a.getAttribute("label")) : new Atom(a.getAttribute("el"));
            if (a.hasAttribute("z")) {
                atom.setPoint3d(new Point3d(dbl(a, "x"), dbl(a, "y"), dbl(a, "z")));
            } else if (a.hasAttribute("x")) {
                atom.setPoint2d(new Point2d(dbl(a, "x"), dbl(a, "y")));
            }
            atom.setFormalCharge(num(a, "q", 0));
            atom.setMassNumber(num(a, "iso", null));
            atom.setImplicitHydrogenCount(num(a, "h", null));
            atom.setMapIdx(num(a, "map", 0));
            atom.setIsAromatic(a.hasAttribute("arom"));
            c.addAtom(atom);
            for (int i = num(a, "rad", 0); i > 0; i--) {
                c.addSingleElectron(c.getAtomCount() - 1);
            }
        }
        for (Element b : children(e, "bond")) {
            String[] ends = b.getAttribute("a").split(" ");
            int o = num(b, "o", 0);
            IBond.Order order = IBond.Order.UNSET;
            for (IBond.Order x : IBond.Order.values()) {
                order = x.numeric() == o ? x : order;
            }
            c.addBond(Integer.parseInt(ends[0]), Integer.parseInt(ends[1]), order);
            IBond bond = c.getBond(c.getBondCount() - 1);
            bond.setIsAromatic(b.hasAttribute("arom"));
            if (b.hasAttribute("st")) {
                bond.setDisplay(IBond.Display.valueOf(b.getAttribute("st")));
            }
        }
        for (Element s : children(e, "stereo")) {
            String[] l = s.getAttribute("ligands").split(" ");
            if (s.hasAttribute("atom")) {
                IAtom[] ligands = new IAtom[l.length];
                for (int i = 0; i < l.length; i++) {
                    ligands[i] = c.getAtom(Integer.parseInt(l[i]));
                }
                c.addStereoElement(new TetrahedralChirality(c.getAtom(num(s, "atom", 0)), ligands,
                        ITetrahedralChirality.Stereo.valueOf(s.getAttribute("c"))));
            } else {
                c.addStereoElement(new DoubleBondStereochemistry(c.getBond(num(s, "bond", 0)),
                        new IBond[] {c.getBond(Integer.parseInt(l[0])), c.getBond(Integer.parseInt(l[1]))},
                        IDoubleBondStereochemistry.Conformation.valueOf(s.getAttribute("c"))));
            }
        }
        return c;
    }

    private static List<Element> children(final Element e, final String tag) {
        List<Element> l = new ArrayList<>();
        for (Node n = e.getFirstChild(); n != null; n = n.getNextSibling()) {
            if (n instanceof Element && ((Element) n).getTagName().equals(tag)) {
                l.add((Element) n);
            }
        }
        return l;
    }

    private static double dbl(final Element e, final String name) {
        return Double.parseDouble(e.getAttribute(name));
    }

    private static Integer num(final Element e, final String name, final Integer absent) {
        return e.hasAttribute(name) ? Integer.valueOf(e.getAttribute(name)) : absent;
    }
}
