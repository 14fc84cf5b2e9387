import java.io.IOException;
import java.io.InputStream;
import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.media.PlayerListener;
import javax.microedition.rms.RecordStore;

/**
 * Game canvas whose state and drawing helpers are static, so they are shared through the single
 * instance field rather than per object.
 */
public class cGame extends Canvas implements Runnable,  PlayerListener{
	static Copaamerica         midlet;
	static cGame               instance;
	static byte                gameState;
	static byte                gameMode;
	static byte                subState;
	static byte                stateFlag = 0;
	static RecordStore         recordStore = null;

	/**
	 * Holds 45 entries, one for every index glyphIndexAlt can return (0 to 44), so mode 7 lookups
	 * stay in range.
	 */
	final static byte[] glyphWidths = new byte[]{
            6, 6, 6, 6, 6, 6, 6, 6, 3, 6, 6, 6, 9, 6, 6, 6, 6, 6, 6, 5, 6, 6, 9, 6, 6, 5, 3, 9, 9, 9,
            9, 10, 9, 10, 9, 10, 6, 5, 3, 7, 7, 3, 3, 8, 6
        };

	/**
	 * Holds only 40 entries (0 to 39), fewer than glyphIndexAlt can return, which is why mode 6
	 * clamps its index.
	 */
	final static byte[] glyphAdvances = new byte[]{
            14, 13, 14, 13, 14, 13, 14, 13, 3, 10, 14, 13, 21, 13, 14, 13, 14, 13, 14, 13, 14, 13, 21,
            12, 13, 14, 3, 12, 11, 12, 12, 13, 12, 14, 14, 13, 10, 12, 3, 7
        };

	static Image[]             images;
	static short               offsetX;
	static short               offsetY;

	/**
	 * Letters map from 'A' upward, but every letter after 'N' is shifted up by one to leave slot
	 * 14 free for 'Ñ'. For example, 'N' gives 13, 'O' gives 15 and 'Z' gives 26.
	 */
	final static int glyphIndex(char ch) {
		switch (ch) {
			case 209: return 14;
			case 191: return 44;
            case '1': return 33;
            case '2': return 34;
            case '3': return 35;
            case '4': return 36;
            case '5': return 37;
            case '6': return 38;
            case '7': return 39;
            case '8': return 40;
            case '9': return 41;
            case '0': return 42;
            case ' ': return 48;
            case '-':
            return 43;
            case ':':
            return 32;
            case ';':
            return 30;
            case '!':
            return 47;
            case '?':
            return 45;
            case '¡':
            return 46;
            case '.':
            return 31;
            case ',':
            return 29;
            case '<':
            return 27;
            case '>':
            return 28;
            default:
            break;
		}
        int idx = ch - 'A';
        if (idx > 13) idx++; 
        return idx;
	}

    /**
     * Unlike glyphIndex, letters run 'A'=0 to 'Z'=25 with no gap, 'Ñ' sits at 36, and several
     * punctuation marks share one slot.
     */
    final static int glyphIndexAlt(char ch)
    {
        switch (ch)
        {
        case ':':
        case ';':
            return 42;
            
        case '?':
            return 37;
            
        case '!':
            return 38;
            
        case '<':
            return 39;
            
        case '>':
            return 40;

        case ',':
        case '.':
        case '¡':
        case '¿':
            return 41;
            
        case '1':
            return 26;

        case '2':
            return 27;

        case '3':
            return 28;

        case '4':
            return 29;

        case '5':
            return 30;

        case '6':
            return 31;

        case '7':
            return 32;

        case '8':
            return 33;

        case '9':
            return 34;

        case '0':
            return 35;

        case ' ':
            return 44;
            
        case '-':
            return 43;

        case 'Ñ':
            return 36;
        }

        return ch - 'A';
    }

    /**
     * Any lookup that throws, such as a character whose index falls outside the table, yields 0,
     * so that character adds no width.
     */
    final static int getGlyphValue(char ch, int mode) {
        try {
        switch (mode) {
            case 4:
            return largeGlyphWidths[glyphIndex(ch)];
            case 5:
            return smallGlyphWidths[glyphIndex(ch)];
            case 6: {
                byte glyphIdx = (byte)glyphIndexAlt(ch);
                // Space, '-', ':' and ';' map above 39 and would overrun glyphAdvances, so they
                // reuse entry 39.
                if (glyphIdx > 39) glyphIdx = 39;
                return glyphAdvances[glyphIdx];
            }
            case 7:
            return glyphWidths[glyphIndexAlt(ch)];
            default:
            return 0;
        }
        } catch (Exception e) {
            return 0;
        }
    }

    /**
     * Sums the entries before the glyph's index, which is the glyph's starting offset. For
     * example, 'D' in mode 7 gives 6+6+6 = 18. The index always comes from glyphIndex, whatever
     * the mode.
     */
    final static int sumGlyphValues(char ch, int mode) {
        int result = 0;
        int glyphIdx = glyphIndex(ch);
        int i = 0;
        switch (mode) {
            case 4:
            for (i = 0; i < glyphIdx; i++)
            result += largeGlyphWidths[i];
            break;
            case 5:
            for (i = 0; i < glyphIdx; i++)
            result += smallGlyphWidths[i];
            break;
            case 6:
            for (i = 0; i < glyphIdx; i++)
            result += glyphAdvances[i];
            break;
            case 7:
            for (i = 0; i < glyphIdx; i++)
            result += glyphWidths[i];
            break;
        }
        return result;
    }

    /**
     * An empty string measures 0.
     */
    static final int measureText(String text, int mode)
    {
        int totalWidth = 0;
        int len = text.length();

        for(int i = 0; i < len; i++)
        {
            char ch = text.charAt(i);
            totalWidth += getGlyphValue(ch, mode);
        }

        return totalWidth;
    }

    /**
     * Adds pad after every character, so "AB" with pad 1 is two pixels wider than with pad 0.
     */
    static final int fontTextWidth(String str, int pad)
    {
        int totalWidth = 0;
        int len = str.length();
        Font font = Font.getFont(0, 0, 8);

        for(int i = 0; i < len; i++)
        {
            totalWidth += font.charWidth(str.charAt(i)) + pad;
        }

        return totalWidth;
    }

    // Draws text with the system font, black-outlined when enabled
    static final void drawOutlinedText(Graphics g, String text, int x, int y, int style, int align)
    {
        int totalWidth = fontTextWidth(text, 0);
        g.setFont(Font.getFont(64, 0, 8));

        switch(align)
        {
        case 1:
            // Anchor 20 is TOP|LEFT, so alignment is applied here: 1 centres on x, 2 right-aligns,
            // and anything else leaves x as the left edge.
            x -= totalWidth >> 1;
            break;

        case 2:
            x -= totalWidth;
            break;

        default:
            break;
        }

        int drawX = x + offsetX;
        int drawY = y + offsetY;
        g.setClip(offsetX, offsetY, 132, 176);

        // This state draws plain white text with no outline.
        if(gameState == 12 && subState == 8)
        {
            g.setColor(16777215);
            g.drawString(text, drawX, drawY, 20);
            return;
        }

        if(Define.textOutline)
        {
            // The four black copies, one pixel off in each direction, must come before the white
            // pass so the white text ends up on top.
            g.setColor(0);
            g.drawString(text, drawX - 1, drawY, 20);
            g.drawString(text, drawX + 1, drawY, 20);
            g.drawString(text, drawX, drawY - 1, 20);
            g.drawString(text, drawX, drawY + 1, 20);
        }

        g.setColor(16777215);
        g.drawString(text, drawX, drawY, 20);
    }

   /**
    * Glyphs are placed one after another, each starting at the summed widths of the ones before
    * it.
    */
   static final void drawSpacedText(Graphics g, String text, int x, int y, int style, int align)
    {
        int usedWidth = 0;
        int temp1 = 0;
        int temp2 = 0;
        int accumX = 0;
        int valueC = 0;
        
        int totalWidth = measureText(text, 5);

        switch(align)
        {
        case 1:
            valueC = x - (totalWidth >> 1);
            break;

        case 2:
            valueC = x - totalWidth;
            break;

        default:
            valueC = x;
        }

        int len = text.length();

        for(int i = 0; i < len; i++)
        {
            char ch = text.charAt(i);
            int remW = getGlyphValue(ch, 5);
            int glyphIdx = glyphIndex(ch);
            int glyphH = sumGlyphValues(ch, 5);
            drawGlyph(g, 5, valueC + usedWidth, y, glyphIdx, remW, glyphH);
            usedWidth += remW;
        }
    }

	/**
	 * Greedy word wrap. sBuf holds the current line, and sBuf1 holds that line up to its last
	 * space that still fitted. str must not be empty, because the first charAt call needs a
	 * character. Each line advances y by h+3: 11 for style 0, 8 for styles 1 and 2, and 6 more
	 * when bold. Lines are drawn about x 66, the middle of the 132-pixel clip area.
	 */
	static final short drawWrappedText(Graphics g, String str, int x, int y, int width, int style, int align, boolean bold)
    {
        String sBuf = "";
        String sBuf1 = "";
        char ch[] = new char[1];
        int i = 0;
        int temp1 = 0;
        int temp2 = 0;
        int mode = 5;
        int h = 8;

        switch(style)
        {
        case 0:
            mode = 4;
            h = 8;
            break;

        case 1:
        case 2:
            mode = 5;
            h = 5;
            break;

		 default:
			break;
        }

        if(bold)
        {
            h += 6;
        }

        // Keeps a 4-pixel margin inside the requested width.
        width -= 4;

        do
        {
            int len;

            if(bold)
            {
                len = fontTextWidth(sBuf, 0);
            } else
            {
                len = measureText(sBuf, mode);
            }

            ch[0] = str.charAt(i++);

            // The width was measured before the final character was appended, so an overflow still
            // splits at sBuf1 and moves the rest to the next line.
            if(i >= str.length())
            {
                if(len > width)
                {
                    if(!bold)
                    {
                        drawSpacedText(g, sBuf1, 66, y, style, align);
                    } else
                    {
                        drawOutlinedText(g, sBuf1, 66, y, style, align);
                    }

                    y += h + 3;
                    String sBuf2 = (new StringBuffer()).append(sBuf.substring(sBuf1.length() + 1)).append(ch[0]).append(" ").toString();
                    if(!bold)
                    {
                        drawSpacedText(g, sBuf2, 66, y, style, align);
                    } else
                    {
                        drawOutlinedText(g, sBuf2, 66, y, style, align);
                    }
                } else
                {
                    sBuf = (new StringBuffer()).append(sBuf).append(ch[0]).toString();
                    if(!bold)
                    {
                        drawSpacedText(g, sBuf, 66, y, style, align);
                    } else
                    {
                        drawOutlinedText(g, sBuf, 66, y, style, align);
                    }
                }
                break; 
            }

            if(ch[0] == ' ')
            {
                if(bold)
                {
                    len = fontTextWidth(sBuf, 1);
                } else
                {
                    len = measureText(sBuf, mode);
                }

                // When the line overflows, the text that fitted is drawn, and the word after sBuf1
                // starts the next line.
                if(len > width)
                {
                    if(!bold)
                    {
                        drawSpacedText(g, sBuf1, 66, y, style, align);
                    } else
                    {
                        drawOutlinedText(g, sBuf1, 66, y, style, align);
                    }

                    y += h + 3;
                    sBuf = (new StringBuffer()).append(sBuf.substring(sBuf1.length() + 1)).append(" ").toString();
                    sBuf1 = "";
                } else
                {
                    sBuf1 = sBuf;
                    sBuf = (new StringBuffer()).append(sBuf).append(" ").toString();
                }
            } else
            {
                sBuf = (new StringBuffer()).append(sBuf).append(ch[0]).toString();
            }
        } while(true);

        y += h + 3;
        // Returns the y just below the last line drawn.
        return (short)y;
    }


    static final int readInt(InputStream is) throws IOException {
        // Reads four bytes, most significant first. For example, 00 00 01 02 gives 258.
        return (((is.read() << 24) | (is.read() << 16)| (is.read() << 8)| (is.read()) ));
    }

    static final void initImages() throws Exception {
        // Image ids run from 0 to 35.
        images = new Image[36];
        for (int i = 0; i < 36; i++) {
            images[i] = null;
        }
    }
    
    /**
     * anim and at bound how many bytes are read from the image and palette files, each in a single
     * read. Any exception leaves the slot unchanged.
     */
    static final void loadImageWithPalette(int index, int anim, int at, String resname, String paletteares){
        try{
            InputStream in    = resname.getClass().getResourceAsStream(resname);
            byte[] data   = new byte[anim];
            int         len       = in.read( data);
            in.close();
            if(len > 0){
                InputStream inpl    = paletteares.getClass().getResourceAsStream(paletteares);
                byte[] datapl   = new byte[at];
                int lenpl       = inpl.read(datapl);
                if(lenpl > 0){
                    int i;
                    int count;
                    int limit = len - 4;
                    // find the PLTE chunk tag
                    for( i = 0; i < limit; i++ ){
                        if(data[i] == (byte)'P' && data[i + 1] == (byte)'L' && data[i + 2] == (byte)'T' && data[i + 3] == (byte)'E'){
                            break;
                        }
                    }
                    // Bytes right after the four-byte PLTE tag are overwritten with the palette
                    // file, so the image decodes with the new colours.
                    count = i + 4;
                    //--------------POSITION where the palette begins-----------
                    System.arraycopy(datapl, 0, data, count, lenpl);
                }
                images[index] = Image.createImage(data, 0, len);
            }
        }catch(Exception e){
            
        }
    }
	
    //--------------Load the palette-------------
    static final void loadPaletteImage(int index, int take) throws Exception{
        loadImageWithPalette(	index, 4758, 32, "/res/im12.png", "/res/pt"+ take +".bin");
    }
    
    static final void ensureImageLoaded(int id) throws Exception {
        // Ids 25, 29 and 30 are never loaded here.
        if(id == 25)
            return;    
        if( id == 29 || id == 30)
            return;
            
        // Loads lazily, and only when the slot is empty. If loading fails, the slot stays null and
        // the load is retried on the next call.
        if(images[id] == null){
            try{
                loadImage(id);
            }catch(Exception e){
                e.printStackTrace();
            }
        }
    }
    
    //--------------Load an image---------------
    static final void loadImage(int index) throws Exception{
		// The file name follows the index, so 7 loads /res/im7.png.
		images[index] = Image.createImage( "/res/im"+ index +".png" );
		
    }
    
	//--------------Release an image---------------
    static final void releaseImage(int index){
        if(images[index] != null){
            images[index] = null;
            // A collection is requested only when an image was actually dropped.
            System.gc();
        }
    }
    
}
