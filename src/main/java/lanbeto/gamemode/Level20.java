/*
 * Builds level 20 as a physics stage with four kekos. On GAME_STARTED, StartGame refills bodyBox
 * with only three identical boxes and no "Big" box. It shows the two messages, points the arrow at
 * (120, 550) and sets m_iStep to GAME.
 */
package lanbeto.gamemode;

import com.VallaLio.R;
import com.VallaLio.TaterView;

import lanbeto.breedz.Breedz;
import lanbeto.breedz.GameEvent;

public class Level20 extends LevelAbstract
{
	public Level20()
	{
		m_iLevel = 20;
	}

	@Override
	public void StartGame(GameEvent gev)
	{
		switch(gev.EventID)
		{
			case GameEvent.GAME_STARTED:
				//Level Start
				bodyBox.clear();
				for (int t = 0; t < 3; t ++)
				{
					// Each box gets its own random value in 100..199.
					bodyBox.add(bz.physics_addBox(1, "Test", 50, (int)(Math.random() * 100 )+ 100, 50, 50, 50, 0));
				}

				bz.WriteMessage(5000, R.string.boxes_to_area_1, "Get the boxes int this area");
				bz.WriteMessage(5000, R.string.boxes_to_area_2, "for salvation");

				m_bDrawArrow = true;
				m_ArrowMapPos.s(120, 550);
				m_iStep = GAME;
				break;
			default:
				break;
		}
	}

	@Override
	public void SetupGameLoading()
	{
		super.SetupGameLoading();
		TaterView.g_iMAP_LEVEL = R.drawable.scn_level20;
		TaterView.g_iLEVEL_SKIN_ID = R.drawable.terrenonubes;
		TaterView.g_iLEVEL_FONDO_ID = R.drawable.fondonubes;
		TaterView.g_iNUM_KEKOS = 4;
		Breedz.g_bUsePhysics = true;
	}
}
