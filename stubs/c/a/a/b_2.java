// Stand-in for the obfuscated template library c.a.a (an HTML template under another name; not served under it): hands the work on to the served mustache.java compiler.
package c.a.a;

import com.github.mustachejava.DefaultMustacheFactory;
import com.github.mustachejava.Mustache;

import java.io.Reader;
import java.io.StringWriter;
import java.util.HashMap;
import java.util.Map;

/**
 * An HTML template in Mustache syntax: a(key, value) sets a value, a() renders. {{key}} writes the
 * value HTML-escaped, {{{key}}} writes it as it is (for values that are HTML already).
 */
public class b_2 {
    private final Mustache template;
    private final Map<String, Object> values = new HashMap<>();

    /** The template read from the reader; name names it in errors. */
    public b_2(String name, Reader reader) {
        this.template = new DefaultMustacheFactory().compile(reader, name);
    }

    public void a(String key, Object value) {
        values.put(key, value);
    }

    public String a() {
        StringWriter out = new StringWriter();
        template.execute(out, values);
        return out.toString();
    }
}
