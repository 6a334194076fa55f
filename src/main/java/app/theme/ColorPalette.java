/*
 * getColors builds a new list on every call, so a caller may change it without affecting later
 * calls. HomeActivity falls back to the entry at index 0.
 */
package app.theme;

import java.util.ArrayList;
import java.util.Arrays;

/**
 * The theme colours offered in Settings, as "#RRGGBB" strings. The first is the default.
 */
public class ColorPalette {

    public static ArrayList<String> getColors() {
        return new ArrayList<>(Arrays.asList(
                "#3F51B5", "#E91E63", "#9C27B0", "#673AB7",
                "#2196F3", "#009688", "#4CAF50", "#8BC34A",
                "#FF9800", "#FF5722", "#795548", "#607D8B"));
    }
}
