/*
 * Physics box level: SetupGameLoading selects the scn_level14 map, the terrenodia skin, the
 * fondodia background, one keko and physics. On GAME_STARTED only, StartGame spawns five boxes
 * (first arguments 2, 1, 4, 3, 3), shows two messages, turns on the arrow at (415,900) and sets
 * m_iStep to GAME.
 */
package lanbeto.gamemode;

import com.VallaLio.R;
import com.VallaLio.TaterView;

import lanbeto.breedz.Breedz;
import lanbeto.breedz.GameEvent;

public class Level14 extends LevelAbstract{
	
	
	public Level14(){		
		m_iLevel = 14;
	}
	
	@Override
	public void StartGame(GameEvent evt){		
		switch (evt.EventID) {
		case GameEvent.GAME_STARTED:			{
			// Cleared first so that a restart does not keep old bodies in bodyBox.
			bodyBox.clear();	
			
			// (int)(Math.random() * 100) gives 0..99, so each box gets a value in 500..599; the
			// first two pass 0 as the next argument and the rest pass 50.
			bodyBox.add(bz.physics_addBox(2, "Test", 20,  500+(int)(Math.random() * 100) , 0, 25,  25, 0));			
			for (int t=0;t<1;t++)
				bodyBox.add(bz.physics_addBox(1, "Test", 20, 500+(int)(Math.random() * 100), 0, 25,  25, 0));			
			for (int t=0;t<1;t++)
				bodyBox.add(bz.physics_addBox(4, "Test", 30,  500+(int)(Math.random() * 100), 50, 25,  50, 0));			
			for (int t=0;t<2;t++)
			 bodyBox.add(bz.physics_addBox(3, "Test", 50, 500+(int)(Math.random() * 100), 50, 50,  50, 0));	
			
			bz.WriteMessage(5000,R.string.boxes_to_area_1,"Get the boxes int this area");
			bz.WriteMessage(5000,R.string.boxes_to_area_2,"for salvation");
			
			m_bDrawArrow = true;
			m_ArrowMapPos.s(415,900);
			m_iStep=GAME;
		}
		break;		
		}	
	}	
	@Override
	public void SetupGameLoading() {
		super.SetupGameLoading();
		TaterView.g_iMAP_LEVEL = R.drawable.scn_level14;	
		
		TaterView.g_iLEVEL_SKIN_ID = R.drawable.terrenodia;
		TaterView.g_iLEVEL_FONDO_ID = R.drawable.fondodia;		
		TaterView.g_iNUM_KEKOS =1;
		Breedz.g_bUsePhysics = true;
	}
	
}
