package g;

/**
 * The drawer section MainActivity shows. It lives for the process, so a recreated activity and the
 * refresh item read the same section. The app starts on the matches.
 */
public class SectionState {

    public enum Section {
        FragmentNews,
        FragmentMatches,
        FragmentArtillery,
        FragmentHistory,
        FragmentClassification,
        FragmentSettings
    }

    private static Section current = Section.FragmentMatches;

    public static Section getCurrent() {
        return current;
    }

    public static void setCurrent(Section section) {
        current = section;
    }
}
