/*
 * Declares font metrics a caller supplies: line height and text widths.
 */
package bluemoon.framework.io;

public interface IFontMessureAgent
{
	public int getFontHeight();
	public int getStringWidth(String str);
	public int getCharWidth(char ch);
}
