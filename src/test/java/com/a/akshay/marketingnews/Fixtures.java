/*
 * Holds the shared helpers of the Robolectric tests. Database data goes in through
 * FirebaseDatabase.getReference().setValue(), and the cache files "sorted" and "abc" are written
 * with Java serialization, so each test starts from data in the form the app stores it. read() and
 * idle() run queued main-Looper work before a value is checked. If a test wants to run an
 * activity's AsyncTasks later, deferBackground() must be called before the activity starts them.
 * The database tree is static, so tests reset the paths they use.
 */
package com.a.akshay.marketingnews;

import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.os.Looper;

import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.database.ValueEventListener;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowPausedAsyncTask;

import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Vector;

/**
 * Puts data into the stand-in database through the client's own calls, and cache files under the
 * app's own file names.
 */
final class Fixtures {
    private Fixtures() {
    }

    /** The AsyncTasks started since deferBackground(), in order, not yet run. */
    static final List<Runnable> background = new ArrayList<>();

    /** Holds back the AsyncTasks that the app starts, so that a test runs them when it wants. */
    static void deferBackground() {
        // The list is static; clearing it drops tasks an earlier test left behind.
        background.clear();
        // From here each AsyncTask's work is only appended to the list and runs when a test runs
        // it.
        ShadowPausedAsyncTask.overrideExecutor(background::add);
    }

    /** Runs the AsyncTasks held back, and then the main Looper. */
    static void runBackground() {
        // Runs in start order, and a task that starts another is appended and picked up by the
        // same loop.
        while (!background.isEmpty()) {
            background.remove(0).run();
        }
        idle();
    }

    static void put(String path, Object value) {
        // A null value removes the node, which is how tests empty "Articles" first.
        FirebaseDatabase.getInstance().getReference(path).setValue(value);
    }

    /** Reads the value at the path, letting the main Looper deliver it. */
    static Object read(String path) {
        final Object[] value = new Object[1];
        FirebaseDatabase.getInstance().getReference(path).addListenerForSingleValueEvent(new ValueEventListener() {
            @Override
            public void onDataChange(DataSnapshot snapshot) {
                value[0] = snapshot.getValue();
            }

            @Override
            public void onCancelled(DatabaseError error) {
            }
        });
        // onDataChange is posted to the main Looper, so without idle() value[0] would still be
        // null.
        idle();
        return value[0];
    }

    static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** An active article with its id, as the database holds it; pairs of extra fields follow. */
    static HashMap<String, Object> article(int key, Object... fields) {
        HashMap<String, Object> article = new HashMap<>();
        article.put("name", "News " + key);
        article.put("web", "site" + key + ".example");
        article.put("url", "site" + key + ".example/story");
        article.put("iurl", "");
        article.put("dateAdded", "15/12/2026");
        // The id is the negated key, so 1200 has -1200 and newer articles sort first by id;
        // articles() and cache() negate it back.
        article.put("id", -key);
        article.put("active", 1);
        article.put("like", 40);
        article.put("hits", 250);
        // Fields come as name, value pairs and override the defaults; an odd count throws
        // ArrayIndexOutOfBoundsException.
        for (int i = 0; i < fields.length; i += 2) {
            article.put((String) fields[i], fields[i + 1]);
        }
        return article;
    }

    /** Stores the articles under "Articles", replacing what was there. */
    static void articles(HashMap<?, ?>... articles) {
        put("Articles", null);
        for (HashMap<?, ?> article : articles) {
            // The cast needs "id" to stay an Integer, so an override of it must be one too.
            put("Articles/" + -((Integer) article.get("id")), article);
        }
    }

    /** Writes "sorted" and "abc" as the app writes them, the articles' fields as strings. */
    static void cache(HashMap<?, ?>... articles) throws Exception {
        Vector<Integer> sorted = new Vector<>();
        HashMap<String, HashMap<String, String>> abc = new HashMap<>();
        for (HashMap<?, ?> article : articles) {
            int key = -((Integer) article.get("id"));
            HashMap<String, String> fields = new HashMap<>();
            for (Map.Entry<?, ?> field : article.entrySet()) {
                // Every value becomes its String.valueOf text, so like 40 is stored as "40".
                fields.put((String) field.getKey(), String.valueOf(field.getValue()));
            }
            // sorted keeps the argument order, so callers list articles newest first, as the tests
            // expect the app's file to be.
            sorted.add(key);
            abc.put(String.valueOf(key), fields);
        }
        write("sorted", sorted);
        write("abc", abc);
    }

    static Vector<?> sorted() throws Exception {
        return (Vector<?>) readFile("sorted");
    }

    static Map<?, ?> abc() throws Exception {
        return (Map<?, ?>) readFile("abc");
    }

    private static void write(String file, Object value) throws Exception {
        try (ObjectOutputStream out = new ObjectOutputStream(context().openFileOutput(file, Context.MODE_PRIVATE))) {
            out.writeObject(value);
        }
    }

    private static Object readFile(String file) throws Exception {
        try (ObjectInputStream in = new ObjectInputStream(context().openFileInput(file))) {
            return in.readObject();
        }
    }

    static Context context() {
        return RuntimeEnvironment.getApplication();
    }
}
