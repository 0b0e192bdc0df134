package system;

import android.graphics.Bitmap;
import android.widget.ImageButton;

import com.VallaLio.TaterMenu;

import support.font.Fuente;
import system.sprite.Sprite;

/**
 * Menu buttons labelled with the game's bitmap fonts.
 */
public class MenuListener
{
	/** Draws the localised text iTextID with the font onto the button */
	public static void setTextID(Fuente font, int iTextID, ImageButton button)
	{
		if (font == null || button == null)
			return;
		try
		{
			String text = button.getContext().getString(iTextID).toLowerCase();
			Sprite cartel = font.CrearCartel(text);
			cartel.m_bIsPersistant = true; // the menu recycles it (TaterMenu.Recycle_All), not the game
			Bitmap bmp = cartel.CrearImg();
			cartel.free();
			if (bmp != null)
				button.setImageBitmap(bmp);
			TaterMenu.Recycle_Register(button);
		}
		catch (Exception e)
		{
			TaterMenu.postCrash(e);
		}
	}
}
