package api.xml;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.simpleframework.xml.core.Persister;

/** The theme of feeds.xml as ApplicationLoaderFileFeeds reads it. */
public class ThemeTest {

    // A theme written before the section flags existed still reads; the sections it does not name are hidden.
    @Test
    public void themeWithoutSectionFlagsReadsWithThoseSectionsHidden() throws Exception {
        // Only showpodcast is given among the section flags, so the two flags checked below are
        // absent from the element.
        String xml = "<theme color=\"#1\" text=\"#2\" statusbar=\"#3\" bottomstatusbar=\"#4\" bottombar=\"#5\""
                + " bottombarunactive=\"#6\" bottombaractive=\"#7\" floatbuttom=\"#8\" statusbarlight=\"true\""
                + " listcolor=\"#9\" textunactive=\"#a\" iconcolor=\"#b\" linecolor=\"#c\" checkcolor=\"#d\""
                + " textlite=\"#e\" checkbackgroundactive=\"#f\" checkbackgroundunactive=\"#0\""
                + " colorprimary=\"#1\" colorsecondary=\"#2\" showpodcast=\"true\"/>";
        // The false argument reads non-strictly, so the Persister does not reject the element for
        // lacking what Theme declares.
        Theme theme = new Persister().read(Theme.class, xml, false);
        assertTrue(theme.isShowPodcast());
        assertFalse(theme.isShowVideo());
        assertFalse(theme.isShowNews());
    }
}
