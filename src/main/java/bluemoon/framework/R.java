package bluemoon.framework;

public final class R {
    public static final class drawable {
        public static final int ic_file=0x7f020000;
        public static final int ic_folder=0x7f020001;
    }
}
