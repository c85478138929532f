package co.briberix.pockets.device;

/** Print control codes of the KIS-2000 printer (ESC/POS). All bytes are below 0x80, so they pass EUC-KR text unchanged. */
public final class Kis2000Command {
    public static final byte[] PRINT_NORMAL = {0x1B, 0x21, 0x00, 0x1D, 0x21, 0x00, 0x1B, 0x61, 0x00}; // ESC ! 0, GS ! 0 (styles off), ESC a 0 (left)
    public static final byte[] PRINT_BOLD = {0x1B, 0x45, 0x01};                  // ESC E 1
    public static final byte[] PRINT_UNDERLINE = {0x1B, 0x2D, 0x01};             // ESC - 1
    public static final byte[] PRINT_DOUBLE_WIDTH_HEIGHT = {0x1D, 0x21, 0x11};   // GS ! n
    public static final byte[] PRINT_DOUBLE_HEIGHT = {0x1D, 0x21, 0x01};
    public static final byte[] PRINT_DOUBLE_WIDTH = {0x1D, 0x21, 0x10};
    public static final byte[] PRINT_ALIGNMENT_LEFT = {0x1B, 0x61, 0x00};        // ESC a n
    public static final byte[] PRINT_ALIGNMENT_CENTER = {0x1B, 0x61, 0x01};
    public static final byte[] PRINT_ALIGNMENT_RIGHT = {0x1B, 0x61, 0x02};
}
