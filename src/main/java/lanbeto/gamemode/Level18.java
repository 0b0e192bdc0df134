/*
 * Builds level 18 as a physics stage. SetupGameLoading picks the map and terrain drawables, sets
 * g_iNUM_KEKOS to 2 and turns physics on before play. On GAME_STARTED, StartGame refills bodyBox
 * with five boxes, shows two messages, enables the arrow at map point (410, 930) and moves m_iStep
 * to GAME.
 */
package lanbeto.gamemode;

import com.VallaLio.R;
import com.VallaLio.TaterView;

import lanbeto.breedz.Breedz;
import lanbeto.breedz.GameEvent;

public class Level18 extends LevelAbstract
{
	public Level18()
	{
		m_iLevel = 18;
	}

	@Override
	public void StartGame(GameEvent gev)
	{
		switch(gev.EventID)
		{
			case GameEvent.GAME_STARTED:
				//Level Start
				bodyBox.clear();
				// The int cast truncates, so this argument lands in 500..599; a random value of
				// 0.427 gives 542.
				bodyBox.add(bz.physics_addBox(2, "Test", 20, 500 + (int)(Math.random() * 100), 50, 25, 25, 0));
				bodyBox.add(bz.physics_addBox(1, "Test", 20, 500 + (int)(Math.random() * 100), 0, 25, 25, 0));
				bodyBox.add(bz.physics_addBox(4, "Test", 30, 500 + (int)(Math.random() * 100), 50, 25, 50, 0));
				bodyBox.add(bz.physics_addBox(1, "Test", 50, 500 + (int)(Math.random() * 100), 50, 50, 50, 0));
				// This "Big" box is the only one with fixed arguments.
				bodyBox.add(bz.physics_addBox(1, "Big", 150, 470, 115, 200, 30, 0));

				bz.WriteMessage(5000, R.string.boxes_to_area_1, "Get the boxes int this area");
				bz.WriteMessage(5000, R.string.boxes_to_area_2, "for salvation");

				m_bDrawArrow = true;
				m_ArrowMapPos.s(410, 930);
				m_iStep = GAME;
				break;
			default:
				break;
		}
	}

	@Override
	public void SetupGameLoading()
	{
		// The superclass runs first, so the assignments below win over any values it sets.
		super.SetupGameLoading();
		TaterView.g_iMAP_LEVEL = R.drawable.scn_level18;
		TaterView.g_iLEVEL_SKIN_ID = R.drawable.terrenonoche;
		TaterView.g_iLEVEL_FONDO_ID = R.drawable.fondonoche;
		TaterView.g_iNUM_KEKOS = 2;
		Breedz.g_bUsePhysics = true;
	}
}
