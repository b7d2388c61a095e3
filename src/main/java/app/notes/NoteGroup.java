package app.notes;

import com.alravia.notewidgetold.model.database.Note;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

/**
 * A page: its name and its filled items. Backups keep it as JSON ({"name", "notes": [...]}) or as
 * text (the name on the first line, one item per following line).
 */
public class NoteGroup {

    private final String name;
    private final List<Note> notes;

    public NoteGroup(String name, List<Note> notes) {
        this.name = name;
        this.notes = notes;
    }

    /**
     * Blank lines are skipped.
     */
    public NoteGroup(String text) {
        List<Note> items = new ArrayList<>();
        String first = null;
        for (String line : text.split("\\r?\\n")) {
            String item = line.trim();
            if (item.isEmpty()) continue;
            if (first == null) {
                first = item;
            } else {
                items.add(new Note(0, item, 0, null, null));
            }
        }
        this.name = first == null ? "" : first;
        this.notes = items;
    }

    public NoteGroup(JSONObject json) throws JSONException {
        this.name = json.optString("name");
        this.notes = new ArrayList<>();
        JSONArray array = json.optJSONArray("notes");
        if (array != null) {
            for (int i = 0; i < array.length(); i++) {
                notes.add(new Note(array.getJSONObject(i)));
            }
        }
    }

    public String getName() {
        return name;
    }

    public List<Note> getNotes() {
        return notes;
    }

    /**
     * The text form: the name, then the items, one per line.
     */
    public String getNoteText() {
        StringBuilder sb = new StringBuilder(name);
        for (Note note : notes) {
            sb.append('\n').append(note.getTitle());
        }
        return sb.toString();
    }

    public String toJson() throws JSONException {
        JSONArray array = new JSONArray();
        for (Note note : notes) {
            array.put(note.toJson());
        }
        return new JSONObject().put("name", name).put("notes", array).toString();
    }
}
