package sv.graph;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.net.URL;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * A scope setup (.scope file): lines {@code key: value}, e.g. {@code Scope.title},
 * {@code Scope.columns}, {@code Scope.rows_in_column_<c>},
 * {@code Scope.global_1_1.experiment|shot} and per panel
 * {@code Scope.plot_<r>_<c>.y|x|title|experiment|shot}; other keys are kept too.
 */
public class ScopeFile {
    private Map<String, String> entries = new LinkedHashMap<String, String>();

    public ScopeFile() {
    }

    /** Reads the setup at url into this; on failure this stays as it was. Returns this. */
    public ScopeFile read(URL url) {
        try {
            BufferedReader in = new BufferedReader(new InputStreamReader(url.openStream()));
            String line;
            while ((line = in.readLine()) != null) {
                int i = line.indexOf(':');
                if (i > 0) entries.put(line.substring(0, i).trim(), line.substring(i + 1).trim());
            }
            in.close();
        } catch (Exception e) {
            System.err.println("ScopeFile.read " + url + ": " + e);
        }
        return this;
    }

    /** The value of key, or null. */
    public String get(String key) {
        return entries.get(key);
    }

    /** The setup as {@code key: value} lines. */
    public String toString() {
        StringBuilder s = new StringBuilder();
        for (Map.Entry<String, String> e : entries.entrySet()) {
            s.append(e.getKey()).append(": ").append(e.getValue()).append('\n');
        }
        return s.toString();
    }
}
