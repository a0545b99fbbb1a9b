package components;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertSame;

import org.junit.jupiter.api.Test;

import sip.client.Conference;
import sip.client.GlobalVars;
import sip.client.Header;

/** Conference names: display name (Cyrillic) <-> FreeSWITCH name (Latin, no spaces) and back. */
class TransliteTest {

    static final String ABC = "абвгдеёжзийклмнопрстуфхцчшщъыьэюя";

    @Test
    void everyPairOfLettersDigitsSpacesAndUnderscoresSurviveTheRoundTrip() {
        String all = ABC + ABC.toUpperCase() + "0123456789 _";
        for (char a : all.toCharArray()) {
            for (char b : all.toCharArray()) {
                String s = "" + a + b + a;
                String fs = Translite.trans(s, false);
                assertFalse(fs.matches(".*[\\p{IsCyrillic}\\s].*"), fs);
                assertEquals(s, Translite.trans(fs, true), fs);
            }
        }
        assertEquals("Shtab-svyazi_2", Translite.trans("Штаб связи_2", false));
    }

    @Test
    void theDispatcherRoomIsZeroOnTheServer() {
        Header.DEF_CONF.createID();
        Conference c = new Conference("Щит и меч");
        c.createID();
        GlobalVars.ConfList.add(Header.DEF_CONF);
        GlobalVars.ConfList.add(c);
        assertEquals("0", Header.DEF_CONF.getId().getUserName());
        assertSame(Header.DEF_CONF, GlobalVars.getConfByName("0"));
        assertSame(c, GlobalVars.getConfByName("Shhit-i-mech"));
        assertSame(c, GlobalVars.getConfByName("Щит и меч"));
    }
}
