/*
 * Builds level 19 as a physics stage, like level 18 but with other drawables and a different
 * layout. On GAME_STARTED, StartGame fills bodyBox with six boxes: one, then two, then two more
 * from the loops, then the "Big" one. It then shows the same two messages, points the arrow at
 * (120, 550) and sets m_iStep to GAME.
 */
package lanbeto.gamemode;

import com.VallaLio.R;
import com.VallaLio.TaterView;

import lanbeto.breedz.Breedz;
import lanbeto.breedz.GameEvent;

public class Level19 extends LevelAbstract
{
	public Level19()
	{
		m_iLevel = 19;
	}

	@Override
	public void StartGame(GameEvent gev)
	{
		switch(gev.EventID)
		{
			case GameEvent.GAME_STARTED:
				//Level Start
				bodyBox.clear();
				// The random part is 0..49, so the value runs from 650 to 699.
				bodyBox.add(bz.physics_addBox(2, "Test", 20, (int)(Math.random() * 50 ) + 650, 50, 25, 25, 0));
				for (int t = 0; t < 2; t ++)
				{
					bodyBox.add(bz.physics_addBox(1, "Test", 20, (int)(Math.random() * 50 ) + 650, 75, 25, 25, 0));
				}
				for (int t = 0; t < 2; t ++)
				{
					// These two larger boxes get 100..199, far from the first three.
					bodyBox.add(bz.physics_addBox(1, "Test", 50, (int)(Math.random() * 100 )+ 100, 50, 50, 50, 0));
				}
				bodyBox.add(bz.physics_addBox(1, "Big", 100, 170, 160, 300, 30, 0));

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
		TaterView.g_iMAP_LEVEL = R.drawable.scn_level19;
		TaterView.g_iLEVEL_SKIN_ID = R.drawable.terrenodia;
		TaterView.g_iLEVEL_FONDO_ID = R.drawable.fondodia;
		TaterView.g_iNUM_KEKOS = 2;
		Breedz.g_bUsePhysics = true;
	}
}
