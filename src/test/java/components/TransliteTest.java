/*
 * Checks that conference display names convert to server names with no Cyrillic or whitespace, and
 * back again unchanged.
 */
package components;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;

import org.junit.jupiter.api.Test;

/** Conference names: display name (Cyrillic) <-> FreeSWITCH name (Latin, no spaces) and back. */
class TransliteTest {

    static final String ABC = "абвгдеёжзийклмнопрстуфхцчшщъыьэюя";

    @Test
    void everyPairOfLettersDigitsSpacesAndUnderscoresSurviveTheRoundTrip() {
        String all = ABC + ABC.toUpperCase() + "0123456789 _";
        for (char a : all.toCharArray()) {
            for (char b : all.toCharArray()) {
                // Each string is a, b, a, so every character stands both before and after every
                // other; 78 characters give 6084 strings.
                String s = "" + a + b + a;
                String fs = Translite.trans(s, false);
                assertFalse(fs.matches(".*[\\p{IsCyrillic}\\s].*"), fs);
                assertEquals(s, Translite.trans(fs, true), fs);
            }
        }
        // The space becomes a hyphen while the underscore and digit stay.
        assertEquals("Shtab-svyazi_2", Translite.trans("Штаб связи_2", false));
    }
}
