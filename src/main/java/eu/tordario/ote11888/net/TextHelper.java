/*
 * Formats distances with Greek number rules and unit strings from resources, reads a whole stream
 * into one string, transliterates single Greek characters to Latin while dropping punctuation, and
 * joins non-blank pieces with a separator. The methods are independent static helpers that share
 * only the Greek locale constant, so they can be called in any order.
 */
package eu.tordario.ote11888.net;

import android.content.Context;

import eu.tordario.ote11888.R;

import java.io.InputStream;
import java.text.NumberFormat;
import java.util.Locale;
import java.util.Scanner;

public class TextHelper {

   /**
    * Used for both String.format and NumberFormat, so the decimal and grouping separators in
    * formatted distances follow Greek conventions rather than the device default.
    */
   public static final Locale GREEK_LOCALE = new Locale("el","GR");

   public static String formatDistance(Context ctx, long meters) {
      String result = null;
      // Values under 1000, negative ones included, print as whole meters, so 850 gives "850"
      // followed by the meters unit string.
      if (meters < 1000) {
         result = String.format(GREEK_LOCALE, "%d %s", meters, ctx.getString(R.string.units_meters));
      } else {
         // NumberFormat's default minimum fraction digits is zero, so exactly 1000 meters becomes
         // "1" with no decimal part.
         NumberFormat format = NumberFormat.getInstance(GREEK_LOCALE);
         format.setGroupingUsed(true);
         // With at most one fraction digit, 12345 meters becomes 12.345 km and prints rounded to
         // one decimal. Grouping adds separators only once the kilometre value reaches the
         // thousands.
         format.setMaximumFractionDigits(1);
         result = String.format(GREEK_LOCALE, "%s %s", format.format(meters / 1000D), ctx.getString(R.string.units_km));
      }
      return result;
   }
   
   /**
    * Decodes the stream as UTF-8.
    */
   public static String readStream(InputStream is) {
      return readStream(is, "UTF-8");
   }

   public static String readStream(InputStream is, String charsName) {
      // The "\A" delimiter matches only at the very start of input, so the one token is the whole
      // remaining stream. An empty stream has no token and yields "". The Scanner is not closed
      // here, so the stream is left open for the caller.
      @SuppressWarnings("resource")
      Scanner s = new Scanner(is, charsName).useDelimiter("\\A");
      return s.hasNext() ? s.next() : ""; 
   }
   
   /**
    * Simple transliteration!
    */
   public static String transliterateChar(Character ch) {
      // The ternaries are tested top to bottom. Listed punctuation maps to "", Greek letters,
      // including accented and diaeresis forms, map to one or two Latin letters (θ to th, ξ to ks,
      // ψ to ps), and a space becomes "_". Any other character is returned as itself. For example,
      // Αθήνα, taken one character at a time, gives A, th, h, n, a, which is "Athhna". A null
      // argument throws NullPointerException at the first equals call.
      return ch.equals('&') ? "" :
             ch.equals(',') ? "" :
             ch.equals(':') ? "" :
             ch.equals(')') ? "" :
             ch.equals('\"') ? "" :
             ch.equals('\'') ? "" :
             ch.equals('#') ? "" :
             ch.equals('$') ? "" :
             ch.equals('%') ? "" :
             ch.equals('@') ? "" :
             ch.equals(';') ? "" :
             ch.equals('<') ? "" :
             ch.equals('=') ? "" :
             ch.equals('>') ? "" :
             ch.equals('?') ? "" :
             ch.equals('[') ? "" :
             ch.equals('\\') ? "" :
             ch.equals(']') ? "" :
             ch.equals('^') ? "" :
             ch.equals('`') ? "" :
             ch.equals('{') ? "" :
             ch.equals('|') ? "" :
             ch.equals('}') ? "" :
             ch.equals('~') ? "" :
             //plus
             ch.equals('+') ? "" :
             ch.equals('/') ? "" :
             ch.equals('α') ? "a" :
             ch.equals('ά') ? "a" :
             ch.equals('Α') ? "A" :
             ch.equals('Ά') ? "A" :
             ch.equals('β') ? "b" :
             ch.equals('Β') ? "B" :
             ch.equals('γ') ? "g" :
             ch.equals('Γ') ? "G" :
             ch.equals('δ') ? "d" :
             ch.equals('Δ') ? "D" :
             ch.equals('ε') ? "e" :
             ch.equals('έ') ? "e" :
             ch.equals('Ε') ? "E" :
             ch.equals('Έ') ? "E" :
             ch.equals('ζ') ? "z" :
             ch.equals('Ζ') ? "Z" :
             ch.equals('η') ? "h" :
             ch.equals('ή') ? "h" :
             ch.equals('Η') ? "H" :
             ch.equals('Ή') ? "H" :
             ch.equals('θ') ? "th" :
             ch.equals('Θ') ? "Th" :
             ch.equals('ι') ? "i" :
             ch.equals('ί') ? "i" :
             ch.equals('ϊ') ? "i" :
             ch.equals('ΐ') ? "i" :
             ch.equals('Ι') ? "I" :
             ch.equals('Ί') ? "I" :
             ch.equals('Ϊ') ? "I" :
             ch.equals('κ') ? "k" :
             ch.equals('Κ') ? "K" :
             ch.equals('λ') ? "l" :
             ch.equals('Λ') ? "L" :
             ch.equals('μ') ? "m" :
             ch.equals('Μ') ? "M" :
             ch.equals('ν') ? "n" :
             ch.equals('Ν') ? "N" :
             ch.equals('ξ') ? "ks" :
             ch.equals('Ξ') ? "Ks" :
             ch.equals('ο') ? "o" :
             ch.equals('ό') ? "o" :
             ch.equals('Ο') ? "O" :
             ch.equals('Ό') ? "O" :
             ch.equals('π') ? "p" :
             ch.equals('Π') ? "P" :
             ch.equals('ρ') ? "r" :
             ch.equals('Ρ') ? "R" :
             ch.equals('σ') ? "s" :
             ch.equals('ς') ? "s" :
             ch.equals('Σ') ? "S" :
             ch.equals('τ') ? "t" :
             ch.equals('Τ') ? "T" :
             ch.equals('υ') ? "y" :
             ch.equals('ύ') ? "y" :
             ch.equals('ϋ') ? "y" :
             ch.equals('ΰ') ? "y" :
             ch.equals('Υ') ? "Y" :
             ch.equals('Ύ') ? "Y" :
             ch.equals('Ϋ') ? "Y" :
             ch.equals('φ') ? "f" :
             ch.equals('Φ') ? "F" :
             ch.equals('χ') ? "x" :
             ch.equals('Χ') ? "X" :
             ch.equals('ψ') ? "ps" :
             ch.equals('Ψ') ? "Ps" :
             ch.equals('ω') ? "w" :
             ch.equals('ώ') ? "w" :
             ch.equals('Ω') ? "W" :
             ch.equals('Ώ') ? "W" :
             ch.equals(' ') ? "_" :
             ch.toString();
   }

   /**
    * For example, join(", ", " a ", null, "  ", "b") gives "a, b": null, empty and whitespace-only
    * parts are dropped. If no part is kept, the result is "".
    */
   public static String join(String sep, String... components) {
      StringBuilder builder = new StringBuilder();
      for(String component : components) {
         // Components for which StringUtils.isBlank returns true are skipped and leave no extra
         // separator.
         if (org.apache.commons.lang3.StringUtils.isBlank(component))
            continue;
         // The separator goes only before the second and later kept components, so the result
         // never starts or ends with it.
         if (builder.length() > 0) {
            builder.append(sep);
         }
         // Each kept component is trimmed, so spacing around the input values never reaches the
         // output.
         builder.append(component.trim());
      }
      return builder.toString();
   }
   
}
