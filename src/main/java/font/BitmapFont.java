/*
 * Draws text with fixed-size bitmap glyphs on a MIDP Graphics, reading its glyph data from three
 * resources when the class first loads. Characters from firstChar to lastChar map to narrow glyphs
 * stored one byte per row. Other characters are looked up in charIndex and drawn as wide glyphs
 * from a packed bit table, or as a filled box when absent. getGlyphCode picks the kind and
 * drawGlyph paints it and returns its advance. measureWidth sums the same advances, so wrapText
 * can split text into lines that drawString will fit in a given width. All state is static and
 * shared, including the draw color set by setColor.
 */
package font;

import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.util.Hashtable;
import java.util.Vector;

import javax.microedition.lcdui.Graphics;

public final class BitmapFont
{
	/**
	 * Maps a character, as an Integer, to its wide-glyph position in the order read from the index
	 * resource.
	 */
	public static Hashtable charIndex;
	/**
	 * These defaults are replaced by the values loadCharIndex reads, which runs in the static
	 * block.
	 */
	public static int glyphHeight;
	public static int narrowGlyphHeight;
	public static int glyphWidth;
	public static int narrowGlyphWidth;
	public static int firstChar;
	public static int lastChar;
	public static byte[] wideGlyphBitmap;
	public static byte[] narrowGlyphBitmap;
	/**
	 * Masks for bits 7 down to 0, so bitMasks[0] selects the leftmost pixel of a row byte.
	 */
	public static int[] bitMasks;
	private static int drawColor;

	static
	{
		glyphHeight = 12;
		narrowGlyphHeight = 12;
		glyphWidth = 12;
		narrowGlyphWidth = 6;
		firstChar = 32;
		lastChar = 126;
		wideGlyphBitmap = null;
		narrowGlyphBitmap = null;
		bitMasks = new int[8];
		
		bitMasks[0] = 128;
		bitMasks[1] = 64;
		bitMasks[2] = 32;
		bitMasks[3] = 16;
		bitMasks[4] = 8;
		bitMasks[5] = 4;
		bitMasks[6] = 2;
		bitMasks[7] = 1;
		
		// Order matters: loadCharIndex reads the glyph heights before either bitmap is loaded, and
		// glyphWidth is taken from glyphHeight.
		loadCharIndex();
		loadWideGlyphs();
		loadNarrowGlyphs();
		// Opaque black; drawRGB is called with alpha processing on, so pixels left at 0 stay
		// transparent.
		setColor(0xFF000000);
	}
	public static final void yieldThread() {
		Thread.yield();
	}

	private static Hashtable loadCharIndex()
	{
		// Later callers, such as getGlyphCode on every character, get the cached table without
		// reading the resource again.
		if (charIndex != null)
		{
			return charIndex;
		}
		
		try
		{
			DataInputStream stream = new DataInputStream("".getClass().getResourceAsStream("/li"));
			
			// The header is two signed bytes, the wide height and then the narrow height, followed
			// by a short entry count.
			glyphHeight = stream.readByte();
			glyphWidth = glyphHeight;
			narrowGlyphHeight = stream.readByte();
			
			short count = stream.readShort();
			charIndex = new Hashtable(count);
			
			for (int i = 0; i < count; ++i) {
				String s = stream.readUTF();
				char ch = s.charAt(0);
				// Only the first char of each string is used; a character listed twice keeps the
				// later index because put replaces it.
				charIndex.put(new Integer(ch), new Integer(i));
			}
			stream.close();

			return charIndex;
		}
		catch (Exception e)
		{
			e.printStackTrace();
			return null;
		}
	}
	
	private static byte[] loadWideGlyphs()
	{
		if (wideGlyphBitmap != null)
		{
			return wideGlyphBitmap;
		}
		
		try
		{
			DataInputStream input = new DataInputStream("a".getClass().getResourceAsStream("/lc"));
			byte[] chunk = new byte[1024];
			ByteArrayOutputStream buffer = new ByteArrayOutputStream();
			
			int count;
			
			// Reads until read returns -1 at end of stream; the whole resource is kept in memory
			// as one array.
			while( (count = input.read(chunk)) > 0 )
			{
				buffer.write(chunk, 0, count);
			}
			
			wideGlyphBitmap = buffer.toByteArray();
			input.close();
			buffer.close();
			
			return wideGlyphBitmap;
		}
		catch (Exception e)
		{
			e.printStackTrace();
			return null;
		}
	}
	
	private static byte[] loadNarrowGlyphs()
	{
		if (narrowGlyphBitmap != null)
		{
			return narrowGlyphBitmap;
		}
		
		try
		{
			// Same read loop as loadWideGlyphs; drawGlyph reads this table as narrowGlyphHeight
			// bytes per glyph, in order from firstChar.
			DataInputStream input = new DataInputStream("a".getClass().getResourceAsStream("/le"));
			byte[] chunk = new byte[1024];
			ByteArrayOutputStream buffer = new ByteArrayOutputStream();
			
			int count;
			
			while( (count = input.read(chunk)) > 0 )
			{
				buffer.write(chunk, 0, count);
			}
			
			narrowGlyphBitmap = buffer.toByteArray();
			input.close();
			buffer.close();
			
			return narrowGlyphBitmap;
		}
		catch (Exception e)
		{
			e.printStackTrace();
			return null;
		}
	}
	
	// Returns a glyph code: zero or negative for a narrow (ASCII) glyph,
	// positive (table index + 1) for a wide glyph, -255 for an unmapped character.
	private static int getGlyphCode(char ch)
	{
		Hashtable hashtable = loadCharIndex();
		
		if (ch < firstChar)
		{
			return -255;
		}
		
		if (ch <= lastChar)
		{
			// Example: 'A' (65) gives -(65 - 32) = -33, and the space gives 0, which is why zero
			// counts as narrow.
			return (0 - (ch - firstChar));
		}
		
		// Without the index (it failed to load) every wide character is unmapped.
		Integer index = hashtable == null ? null : (Integer) hashtable.get(new Integer(ch));
		
		if (index == null)
		{
			return -255;
		}
		else
		{
			return (index.intValue() + 1);
		}
	}
	
	// The advance drawGlyph gives: an unmapped character takes its box, narrowGlyphWidth + 2.
	private static int getDefaultAdvance(char ch)
	{
		if (ch < firstChar)
		{
			return narrowGlyphWidth + 2;
		}
		
		if (ch <= lastChar)
		{
			return narrowGlyphWidth;
		}
		else
		{
			// This must match what drawGlyph returns for each code, otherwise measured lines and
			// drawn lines differ in width.
			return getGlyphCode(ch) == -255 ? narrowGlyphWidth + 2 : glyphWidth;
		}
	}
	
	public static String[] wrapText(String text, int width)
	{
		// Null or empty text gives one empty line, never an empty array.
		if (text == null || text.equals(""))
		{
			String[] empty = new String[1];
			empty[0] = "";
			return empty;
		}
		
		Vector lines = new Vector();
		int strIndex = 0;
		int nextWrapIndex;
		int maxLength = text.length();
		String nextWrap = null;
		
		// Each pass of the outer loop emits one line starting at strIndex; the inner loop advances
		// break by break until the line no longer fits, hits a newline or reaches the end. Example
		// with narrowGlyphWidth 6, width 20 and text "ab cd": the break at 3 gives "ab" (12 wide),
		// then the break at 5 gives "ab cd" (30), which is too wide. The line steps back to "ab",
		// and the next line starts at 3 and becomes "cd".
		do
		{
			nextWrapIndex = strIndex;
			// Only the first newline at or after the line start matters; break points past it are
			// clamped to it.
			int nextBreak = text.indexOf('\n', nextWrapIndex);
			
			do
			{
				int prevWrapIndex = nextWrapIndex;
				String prevWrap = nextWrap;
				nextWrapIndex = findBreakPoint(text, nextWrapIndex);
				
				if (nextBreak > -1)
				{
					if (nextBreak < nextWrapIndex)
					{
						nextWrapIndex = nextBreak;
					}
				}
				
				// trim drops the space that the break point includes.
				nextWrap = text.substring(strIndex, nextWrapIndex).trim();
				
				if (measureWidth(nextWrap) > width)
				{
					// When the first break of the line already overflows, there is no earlier
					// break to fall back to.
					if (prevWrapIndex == strIndex)
					{
						// a single word is too wide: cut it to the longest fitting prefix
						int cut = nextWrap.length() - 1;
						
						// If not even one character fits, cut reaches 0 and the whole overflowing
						// word stays as the line, so wrapping still advances.
						while( cut > 0 )
						{
							String truncated = nextWrap.substring(0, cut);
							
							if (measureWidth(truncated) <= width)
							{
								nextWrapIndex = prevWrapIndex + cut;
								nextWrap = truncated;
								break;
							}
							
							--cut;
						}
						
						break;
					}
					
					// step back to the last break that still fit
					nextWrapIndex = prevWrapIndex;
					nextWrap = prevWrap;
					break;
				}
				
				if (nextWrapIndex == nextBreak)
				{
					// Skips the newline itself so the next line starts after it; the text before
					// it is emitted even if empty.
					nextWrapIndex++;
					break;
				}
			}
			while( nextWrapIndex < maxLength );
			
			lines.addElement(nextWrap);
			strIndex = nextWrapIndex;
		}
		while( nextWrapIndex < maxLength );
		
		String[] wrapped = new String[lines.size()];
		lines.copyInto(wrapped);
		return wrapped;
	}
	
	private static final int findBreakPoint(String text, int startIndex)
	{
		// A wide character is a break point on its own, so wide text can wrap after any character.
		if( isWideChar(text.charAt(startIndex)) )
		{
			return startIndex + 1;
		}
		
		int index = 0;
		// indexOf returns 0 only for a space at index 0; it is stepped over once, since later
		// searches start past it.
		while( (index = text.indexOf(' ', startIndex)) == 0)
		{
			startIndex++;
		}

		// Breaks just after the next space, so the space ends the current piece, or at the end of
		// text when there is none.
		int toIndex = index == -1 ? text.length() : index + 1;
		
		for(index = startIndex + 1; index < toIndex; index++)
		{
			// A wide character before that space ends the piece just before it.
			if( isWideChar(text.charAt(index)) )
			{
				return index;
			}
		}
		
		return toIndex;
	}
	
	private static final boolean isWideChar(int c)
	{
		if ( (c >= 11904 && c < 44032) ||
			 (c >= 63744 && c < 64256) ||
			 (c >= 65280 && c < 65504) )
		{
			return true;
		}
		
		return false;
	}
	
	/**
	 * Affects glyphs drawn afterwards; the box for unmapped characters does not use it.
	 */
	public static int setColor(int color)
	{
		drawColor = color;
		return drawColor;
	}
	
	public static int measureWidth(String str)
	{
		int total = 0;
		int length = str.length();
		
		for (int i = 0; i < length; ++i)
		{
			total += getDefaultAdvance(str.charAt(i));
		}
		
		return total;
	}
	
	
	/**
	 * Each character is drawn at x, and x advances by drawGlyph's result; the returned total
	 * equals measureWidth(text).
	 */
	public static int drawString(Graphics graphics, String text, int x, int y, int anchor)
	{
		int length = 0;
		int textLength = text.length();
		
		for (int i = 0; i < textLength; i++)
		{
			char ch = text.charAt(i);
			int advance = drawGlyph(graphics, getGlyphCode(ch), x, y);
			length += advance;
			x += advance;
		}

		return length;
	}
	
	private static int drawGlyph(Graphics graphics, int glyphCode, int x, int y)
	{
		int pos = glyphCode;
		
		if (glyphCode <= 0 && pos > -255)
		{
			// Example: code -33 with height 12 starts at byte 396; each row byte holds the row's
			// pixels from its top bit down, and only the first narrowGlyphWidth bits are drawn.
			int offset = ((0 - pos) * narrowGlyphHeight);
			byte[] bitmap = loadNarrowGlyphs();
			
			int[] pixels = new int[narrowGlyphWidth * narrowGlyphHeight];

			try
			{
				for (int row = 0; row < narrowGlyphHeight; ++row)
				{
					// If the table failed to load or is too short, the exception is caught and the
					// advance is still returned with nothing drawn.
					byte rowBits = bitmap[offset++];
					
					if (rowBits != 0)
					{
						for (int bit = 0; bit < narrowGlyphWidth; ++bit)
						{
							if ((rowBits & bitMasks[bit]) == bitMasks[bit])
							{
								pixels[(row * narrowGlyphWidth) + bit] = drawColor;
							}
						}
					}
				}
				
				graphics.drawRGB(pixels, 0, narrowGlyphWidth, x, y, narrowGlyphWidth, narrowGlyphHeight, true);
				
				return narrowGlyphWidth;
			}
			catch (Exception expt)
			{
				return narrowGlyphWidth;
			}
		}
		
		if (pos == -255)
		{
			// unmapped character: draw a filled box
			graphics.setColor(0);
			// Sets the Graphics color to 0, and it stays set after return.
			graphics.fillRect(x + 1, y + 1, narrowGlyphWidth, glyphHeight - 2);
			
			return (narrowGlyphWidth + 2);
		}
		
		// Wide codes are index + 1, so this restores the charIndex position.
		pos -= 1;
		try
		{
			int[] pixels = new int[glyphWidth * glyphHeight];
			// Each wide glyph takes 18 bytes, which is 144 bits, one for each pixel of a 12x12
			// cell. The bits run on across row ends, which is why byteIndex << 3 indexes the pixels.
			int offset = ((pos * 18));
			byte[] bitmap = loadWideGlyphs();
			
			for (int byteIndex = 0; byteIndex < 18; ++byteIndex)
			{
				byte bits = bitmap[offset++];
				
				if (bits != 0)
				{
					for (int bit = 0; bit < 8; ++bit)
					{
						if ((bits & bitMasks[bit]) == bitMasks[bit])
						{
							pixels[(byteIndex << 3) + bit] = drawColor;
						}
					}
				}
			}
			
			try {
				graphics.drawRGB(pixels, 0, glyphWidth, x, y, glyphWidth, glyphHeight, true);
			}
			catch (Exception expt) {
				expt.printStackTrace();
			}
		}
		catch (Exception expt) 
		{
			expt.printStackTrace();
		}
		
		return glyphWidth;
	}
	
	public static int getGlyphHeight()
	{
		return glyphHeight;
	}
}
