/*
 * Converts names between Cyrillic and a Latin spelling through two index-aligned tables, where the
 * letter at position i of CYR maps to entry i of LAT.
 */
package components;

/**
 * Транслитерация имен конференций: отображаемое имя (кириллица) <-> имя конференции FreeSWITCH (латиница).
 * Буквы "h" и "y" встречаются только в двухбуквенных сочетаниях, поэтому обратный разбор однозначен.
 */
public class Translite {

    private static final String CYR = "абвгдеёжзийклмнопрстуфхцчшщъыьэюя";
    private static final String[] LAT = {"a", "b", "v", "g", "d", "e", "yo", "zh", "z", "i", "j", "k", "l", "m", "n",
        "o", "p", "r", "s", "t", "u", "f", "kh", "c", "ch", "sh", "shh", "w", "yy", "q", "eh", "yu", "ya"};

    /**
     * @param s строка
     * @param back false - в имя FreeSWITCH, true - обратно в отображаемое имя
     */
    public static String trans(String s, boolean back) {
        StringBuilder res = new StringBuilder();
        if (!back) {
            // Forward, each Cyrillic letter is matched in lower case and replaced by its Latin
            // entry, with only the first Latin letter capitalised for uppercase input. For
            // example, "Иван" gives "Ivan". Spaces become '-', and other characters pass through
            // unchanged.
            for (char c : s.toCharArray()) {
                int i = CYR.indexOf(Character.toLowerCase(c));
                if (i >= 0) {
                    String l = LAT[i];
                    res.append(Character.isUpperCase(c) ? Character.toUpperCase(l.charAt(0)) + l.substring(1) : l);
                } else {
                    res.append(c == ' ' ? '-' : c);
                }
            }
            return res.toString();
        }
        int pos = 0;
        while (pos < s.length()) {
            int found = -1;
            int len = 0;
            // Backward, the longest entry matching at pos wins; its first letter is compared
            // without regard to case and the rest with case. So "Shhi" reads "Shh" as Щ rather
            // than "Sh" as Ш, and gives "Щи".
            for (int i = 0; i < LAT.length; i++) {
                String l = LAT[i];
                if (l.length() > len && s.regionMatches(true, pos, l, 0, l.length())
                        && s.regionMatches(pos + 1, l, 1, l.length() - 1)) {
                    found = i;
                    len = l.length();
                }
            }
            if (found >= 0) {
                char c = CYR.charAt(found);
                res.append(Character.isUpperCase(s.charAt(pos)) ? Character.toUpperCase(c) : c);
                pos += len;
            } else {
                // Unmatched characters pass through, and '-' turns back into a space.
                res.append(s.charAt(pos) == '-' ? ' ' : s.charAt(pos));
                pos++;
            }
        }
        return res.toString();
    }
}
