package com.mm.UIControl;

public final class R {
    private R() {
    }

    public static final class drawable {
        public static final int win_component_icon = 0x7f07015c;

        private drawable() {
        }
    }

    public static final class layout {
        public static final int main = 0x7f0a002a;

        private layout() {
        }
    }

    public static final class string {
        public static final int app_name = 0x7f0e0083;
        public static final int hello = 0x7f0e0116;

        private string() {
        }
    }
}
