package com.beldetia.alchemist.configbuilder;

import java.util.HashMap;
import java.util.Map;
import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * {@link EditorProvider} that gives an editable item the editor named by the
 * {@link EditableWith} annotation of its class, one instance per editor class.
 */
public class DefaultEditorProvider implements EditorProvider {

    /**
     * One editor per editor class, shared by every item that names it.
     */
    private final Map<Class<?>, Editor<Item>> editors = new HashMap<>();

    @Override
    public Editor<Item> getEditor(final Item item) {
        final EditableWith editableWith = item.getClass().getAnnotation(EditableWith.class);
        // Items that are not annotated or not editable get no editor.
        if (editableWith == null || !item.isEditable()) {
            return null;
        }
        Editor<Item> editor = editors.get(editableWith.editor());
        if (editor == null) {
            try {
                editor = editableWith.editor().getConstructor().newInstance();
                // Cached only once created; after a failure null is returned and the next call
                // tries again.
                editors.put(editableWith.editor(), editor);
            } catch (ReflectiveOperationException | RuntimeException e) {
                Logger.getLogger(DefaultEditorProvider.class.getName()).log(Level.WARNING, "Can not create editor", e);
            }
        }
        return editor;
    }
}
