package unnamed;

import javax.microedition.lcdui.Graphics;

public class PixelFont {
    /**
     * The number of longs per bitmap row, 5 * 64 = 320 columns, which covers the 292 columns the
     * offsets use.
     */
    public int wordsPerRow = 5;
    public int glyphHeight;
    public int textColor;
    public int backgroundColor;

    public PixelFont() {
        // Column where each glyph starts in a bitmap row, indexed by char - 32; the final '{'
        // entry only closes off the width of 'z', so '{' itself has no width.
        glyphOffsets = new short[] {
                0,      //0x20 Space
                3,      //0x21 !
                5,      //0x22 "
                9,      //0x23 #
                10,     //0x24 $
                11,     //0x25 %
                12,     //0x26 &
                13,     //0x27 '
                15,     //0x28 (
                18,     //0x29 )
                21,     //0x2a *
                22,     //0x2b +
                23,     //0x2c ,
                25,     //0x2d -
                28,     //0x2e .
                30,     //0x2f /
                34,     //0x30 0
                38,     //0x31 1
                42,     //0x32 2
                46,     //0x33 3
                50,     //0x34 4
                54,     //0x35 5
                58,     //0x36 6
                62,     //0x37 7
                66,     //0x38 8
                70,     //0x39 9
                74,     //0x3a :
                76,     //0x3b ;
                77,     //0x3c <
                78,     //0x3d =
                81,     //0x3e >
                82,     //0x3f ?
                86,     //0x40 @
                87,     //0x41 A
                91,     //0x42 B
                95,     //0x43 C
                99,     //0x44 D
                103,    //0x45 E
                107,    //0x46 F
                111,    //0x47 G
                115,    //0x48 H
                119,    //0x49 I
                121,    //0x4A J
                125,    //0x4B K
                129,    //0x4C L
                133,    //0x4D M
                137,    //0x4E N
                141,    //0x4F O
                145,    //0x50 P
                149,    //0x51 Q
                153,    //0x52 R
                157,    //0x53 S
                161,    //0x54 T
                165,    //0x55 U
                169,    //0x56 V
                173,    //0x57 W
                177,    //0x58 X
                181,    //0x59 Y
                185,    //0x5A Z
                189,    //0x5B [
                190,    //0x5C \
                191,    //0x5D ]
                192,    //0x5E ^
                193,    //0x5F _
                194,    //0x60 `
                195,    //0x61 a
                199,    //0x62 b
                203,    //0x63 c
                207,    //0x64 d
                211,    //0x65 e
                215,    //0x66 f
                218,    //0x67 g
                222,    //0x68 h
                226,    //0x69 i
                228,    //0x6A j
                231,    //0x6B k
                235,    //0x6C l
                237,    //0x6D m
                241,    //0x6E n
                245,    //0x6F o
                249,    //0x70 p
                253,    //0x71 q
                257,    //0x72 r
                261,    //0x73 s
                265,    //0x74 t
                268,    //0x75 u
                272,    //0x76 v
                276,    //0x77 w
                280,    //0x78 x
                284,    //0x79 y
                288,    //0x7A z
                292     //0x7B {
        };

        // The bitmap has this many rows, so the total is glyphHeight * wordsPerRow = 25 longs.
        glyphHeight=5;
    }

    /**
     * The sum of the char widths; the loop order makes no difference to the result.
     */
    public int stringWidth(String text) {
        int outputWidth = 0;

        for (int i = text.length() - 1; i >= 0; i--) {
            char c = text.charAt(i);
            // A glyph's width is the next offset minus its own, e.g. '0' is 38 - 34 = 4 columns; a
            // char below space or past 'z' indexes outside glyphOffsets and throws.
            outputWidth += glyphOffsets[(c - 32) + 1] - glyphOffsets[c - 32];
        }

        return outputWidth;
    }

    public int charWidth(char c) {
        return glyphOffsets[(c - 32) + 1] - glyphOffsets[c - 32];
    }

    /**
     * The column is relative to the glyph and the row runs from 0 to glyphHeight - 1; the offset
     * turns the column into a bitmap column.
     */
    public boolean isPixelSet(char c, int column, int row) {
        // each bitmap row is wordsPerRow longs, most significant bit first
        column += glyphOffsets[c - 32];
        // Bit column of the row sits in word row * wordsPerRow + column / 64, counted from the top
        // bit; column 70 gives word 1, mask 0x8000000000000000 >>> 6.
        return (bitmap[row * wordsPerRow + (column >> 6)]
                & (0x8000000000000000L >>> (column & 63))) != 0;
    }

    /**
     * Draws one filled 1x1 rect per set pixel, starting at (left, top) as the top-left corner.
     */
    public int drawString(String text, int left, int top, Graphics graphics) {
        // Equal colors mean a transparent background, so the fill is skipped and only set pixels
        // get drawn.
        if (textColor != backgroundColor) {
            graphics.setColor(backgroundColor);
            graphics.fillRect(left, top, stringWidth(text), glyphHeight);
        }
        graphics.setColor(textColor);
        for (int n = 0; n < text.length(); n++) {
            char c = text.charAt(n);
            int w = charWidth(c);
            for (int h = glyphHeight - 1; h >= 0; h--) {
                for (int x = w - 1; x >= 0; x--) {
                    if (isPixelSet(c, x, h))
                        graphics.fillRect(left + x, top + h, 1, 1);
                }
            }
            left += w;
        }
        // Returns the x just past the last glyph, so the next call can continue the same line.
        return left;
    }

    /**
     * Glyph rows laid out one after another, wordsPerRow longs per row, with the most significant
     * bit on the left.
     */
    public long[] bitmap = {
            1658626487209927579L, -5079997875654699755L, 5000797082317313392L, 72128521749659648L,
            18014398509481984L, 1514634446883039776L, -6151062405027654379L, 5140108369605252368L,
            1841072000996894327L, 6290027480455577600L, 1153220989071080376L, -7818229878803014378L,
            5140143614107001376L, 383190499526661461L, 7379902591041273856L, 300171659348137L,
            2928186197414073685L, 4995977775478690368L, 2112558806378960227L, 4704764773697323008L,
            1153098569796520753L, 4251417138726753589L, 8454174962740449904L, 2129302341312402241L,
            5074515185515888640L
    };

    public short[] glyphOffsets;
}
