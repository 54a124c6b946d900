/*
 * Keeps an eight-team knockout bracket and draws it into the hosting activity's views. The bracket
 * is a 4 by 8 array: row 0 holds the opening eight, rows 1 to 3 hold the teams still in after each
 * round, and -1 marks undecided slots. Slots 0 and 1 of each row form the player's pairing. The
 * constructor seeds row 0, incrementRound fills one more row after each match, and setupLadder
 * redraws every row up to the current round, updating oppTeam and the matchup or winner labels.
 */
package com.solmezo.wctt;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.AnimationDrawable;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.Random;

/**
 * LadderInfo class
 * class which holds the tournament ladder and draws it on screen
 */
public class LadderInfo  {
	/**
	 * Opponent for the current match; it starts at slot 1 of row 0 and is updated while the ladder
	 * is drawn.
	 */
	private int oppTeam;
	private int ladderLevel = 0;
	/**
	 * Count of matches reached, from 1 up to a cap of 4; setupLadder draws this many rows.
	 */
	private int round;
	private int myTeam;
	private int tournamentNumber = 1;
	/**
	 * Set once the player wins at the final row; switches the labels to the winner view.
	 */
	private boolean tournResults = false;
	public Activity context;
	
	/**
	 * Indexed [row][slot]; rows 1 to 3 fill to 4, 2 and 1 teams.
	 */
	private int[][] ladder = new int[4][8];

	public LadderInfo(int my_team, Activity cont) {
		myTeam = my_team;
		context = cont;
		initializeLadder();
		oppTeam = ladder[ladderLevel][1];
    }
	public void setContext(Activity cont) {
		context = cont;
	}

	
	public int getOppTeam() {
		return oppTeam;
	}
	
	public int getMyTeam() {
		return myTeam;
	}
	public int getLadderLevel() {
		return ladderLevel;
	}
	public int getTournNumber() {
		return tournamentNumber;
	}
	public int getRound() {
		return round;
	}
	/**
	 * Both counters stop at their caps, so calls past the final leave the bracket unchanged.
	 */
	public void incrementRound(boolean didWin) {
		if (round < 4) {
			round++;
		}

		if (ladderLevel < 3) {
			ladderLevel++;
			
			int my_pos = 0;
			// On a win, slot 0 carries itself up; on a loss, my_pos 2 makes slot 1, the opponent,
			// fill slot 0 of the next row.
			if (didWin == true) {
				my_pos = 1;
			}
			else {
				my_pos = 2; 
			}
		
			ladder[ladderLevel][0] = ladder[ladderLevel-1][my_pos-1];
			if (didWin == true && ladderLevel == 3)
				tournResults = true;
		
			// One draw is shared by all the other pairings of this round.
			Random rand = new Random();
			float rand_float = rand.nextFloat();
			// the other pairings advance at random, weighted by their stars
			for (int i = 1; i < 4; i++){
				// Stops at the first undecided pair. From row 1, only the pair in slots 2 and 3
				// exists, and from row 2 none, which keeps the 4, 2, 1 shape.
				if (ladder[ladderLevel-1][i*2] == -1)
					break;
				// Each weight is the team's star count plus one, so a zero-star team can still
				// advance. For example, stars 2 and 0 give weights 3 and 1; a draw of 0.6 gives
				// num = (int)(4 × 0.6) = 2, which is below 3, so the first team advances.
				int star1 = Constants.star[ladder[ladderLevel-1][i*2]] + 1;
			 	int star2 = Constants.star[ladder[ladderLevel-1][i*2+1]] + 1;
			 	int totalStars = star1 + star2;
			 	int num = (int)(totalStars*rand_float);
			 	// nextFloat stays below 1, but the float product can round up to totalStars, so
			 	// num is clamped to the last weight.
			 	if (num == totalStars)
			 		num -= 1;
				ladder[ladderLevel][i] = (num < star1) ? 
							ladder[ladderLevel-1][i*2] : ladder[ladderLevel-1][i*2+1];
			}
		}
	}
    
	private void initializeLadder() {
		round = 1;
		ladderLevel = 0;
		// Picks the opening eight for tournamentNumber; a value outside 1 to 6 leaves row 0 as it
		// was.
		switch (tournamentNumber) {
        case 1:
            ladder[ladderLevel][0] = 1;
            ladder[ladderLevel][1] = 4;
            ladder[ladderLevel][2] = 7;
            ladder[ladderLevel][3] = 10;
            ladder[ladderLevel][4] = 13;
            ladder[ladderLevel][5] = 15;
            ladder[ladderLevel][6] = 19;
            ladder[ladderLevel][7] = 20;
            break;
        case 2:
            ladder[ladderLevel][0] = 2;
            ladder[ladderLevel][1] = 3;
            ladder[ladderLevel][2] = 5;
            ladder[ladderLevel][3] = 6;
            ladder[ladderLevel][4] = 9;
            ladder[ladderLevel][5] = 14;
            ladder[ladderLevel][6] = 17;
            ladder[ladderLevel][7] = 18;
            break;
        case 3:
            ladder[ladderLevel][0] = 3;
            ladder[ladderLevel][1] = 4;
            ladder[ladderLevel][2] = 8;
            ladder[ladderLevel][3] = 11;
            ladder[ladderLevel][4] = 15;
            ladder[ladderLevel][5] = 16;
            ladder[ladderLevel][6] = 18;
            ladder[ladderLevel][7] = 20;
            break;
        case 4:
            ladder[ladderLevel][0] = 1;
            ladder[ladderLevel][1] = 2;
            ladder[ladderLevel][2] = 5;
            ladder[ladderLevel][3] = 7;
            ladder[ladderLevel][4] = 12;
            ladder[ladderLevel][5] = 13;
            ladder[ladderLevel][6] = 16;
            ladder[ladderLevel][7] = 17;
            break;
        case 5:
            ladder[ladderLevel][0] = 1;
            ladder[ladderLevel][1] = 4;
            ladder[ladderLevel][2] = 5;
            ladder[ladderLevel][3] = 8;
            ladder[ladderLevel][4] = 9;
            ladder[ladderLevel][5] = 10;
            ladder[ladderLevel][6] = 14;
            ladder[ladderLevel][7] = 19;
            break;
        case 6:
        	ladder[ladderLevel][0] = 2;
            ladder[ladderLevel][1] = 3;
            ladder[ladderLevel][2] = 6;
            ladder[ladderLevel][3] = 7;
            ladder[ladderLevel][4] = 11;
            ladder[ladderLevel][5] = 16;
            ladder[ladderLevel][6] = 17;
            ladder[ladderLevel][7] = 20;
            break;
        }
		
		// Later rows are reset to -1, which incrementRound and drawTournamentFlag read as
		// undecided.
		for (int i = 1; i < 4; i++) {
            ladder[i][0] = -1;
            ladder[i][1] = -1;
            ladder[i][2] = -1;
            ladder[i][3] = -1;
            ladder[i][4] = -1;
            ladder[i][5] = -1;
            ladder[i][6] = -1;
            ladder[i][7] = -1;
		}
	}
	
	/**
	 * Scans lower to upper inclusive, skipping the player's team and any team already in row 0,
	 * and returns the highest free team, or 0 if none is free. For example, team 4 with tournament
	 * 1's row 0 leaves 2 and 3 free and returns 3.
	 */
	private int getUnusedTeam(int myChosenTeam, int lower, int upper) {
		boolean isUsed;
		int returnVal = 0;
		for (int i=lower; i<=upper; i++) {
			isUsed = false;
			if (i != myChosenTeam) {
				for (int j=0; j<8; j++) {
					if (i == ladder[0][j]) {
						isUsed = true;
						break;
					}
				}
				if (isUsed == false) returnVal = i;
			}
		}
		
		return returnVal;
	}
	/**
	 * Teams are grouped in blocks of four, 1 to 4 through 17 to 20. The replacement comes from the
	 * player's block, and a team outside 1 to 20 gets 1.
	 */
	private int getAlternateTeam(int myChosenTeam) {
		int returnVal = 1;
		if (myChosenTeam >= 1 && myChosenTeam <= 4) {
			returnVal = getUnusedTeam(myChosenTeam, 1, 4);
		}
		else if (myChosenTeam >= 5 && myChosenTeam <= 8) {
			returnVal = getUnusedTeam(myChosenTeam, 5, 8);
		}
		else if (myChosenTeam >= 9 && myChosenTeam <= 12) {
			returnVal = getUnusedTeam(myChosenTeam, 9, 12);
		}
		else if (myChosenTeam >= 13 && myChosenTeam <= 16) {
			returnVal = getUnusedTeam(myChosenTeam, 13, 16);
		}
		else if (myChosenTeam >= 17 && myChosenTeam <= 20) {
			returnVal = getUnusedTeam(myChosenTeam, 17, 20);
		}
		return returnVal;
	}
public void setupLadder() {
		
		int i,j;
		
		// Redraws rows 0 to round-1, so it can be called again after each incrementRound.
		for (i=0; i<round; i++) {
			if (i == 0) {
				for (j=0; j<8; j++) {
					// If the player's team is also among the seeded eight, that slot gets a free
					// team from the same block, and oppTeam follows it if it was the opponent.
					if (myTeam == ladder[i][j]) {
						int tmp = ladder[i][j];
						ladder[i][j] = getAlternateTeam(myTeam);
						if (oppTeam == tmp) {
							oppTeam = ladder[i][j];
						}
					}
				}
				// Slot 0 is then forced to the player, overwriting its seeded team. On later calls
				// the player already sits here, so the swap above at slot 0 is undone.
				ladder[i][0] = myTeam;
				int[] flagViews={R.id.flag1Round1,R.id.flag2Round1,R.id.flag3Round1,R.id.flag4Round1,
						R.id.flag5Round1,R.id.flag6Round1,R.id.flag7Round1,R.id.flag8Round1};
				int[] layoutViews={R.id.flag1Round1Layout,R.id.flag2Round1Layout,R.id.flag3Round1Layout,R.id.flag4Round1Layout,
						R.id.flag5Round1Layout,R.id.flag6Round1Layout,R.id.flag7Round1Layout,R.id.flag8Round1Layout};
				int[] starViews = {R.id.stars1Round1, R.id.stars2Round1, R.id.stars3Round1, R.id.stars4Round1,
						R.id.stars5Round1, R.id.stars6Round1, R.id.stars7Round1, R.id.stars8Round1};
				for (j=0; j<8; j++) {
					  BitmapFactory.Options options = new BitmapFactory.Options();
					  options.inScaled = false;
					  Bitmap tournTeams1 = BitmapFactory.decodeResource(context.getResources(), Constants.flags[ladder[i][j]], options);
				  
					  ImageView tournTeams1View = (ImageView)context.findViewById(flagViews[j]);
					  tournTeams1View.setImageBitmap(tournTeams1);
					  tournTeams1View.setVisibility(View.VISIBLE);
					  // Stars are drawn for every slot but the player's, and only for teams with
					  // at least one star, using the image at star count minus 1.
					  if (j != 0) {
						  
						  if (Constants.star[ladder[i][j]] > 0) {
							  Bitmap tournStars = BitmapFactory.decodeResource(context.getResources(), Constants.stars[Constants.star[ladder[i][j]]-1], options);
							  ImageView tournStarsView = (ImageView)context.findViewById(starViews[j]);
							  tournStarsView.setImageBitmap(tournStars);
							  tournStarsView.setVisibility(View.VISIBLE);
						  }
					  }
						
				}
				// also update the string
				if (i == round - 1) setMatchupText();
			}
			else {
				if (i == 1)
					drawTournamentFlag(4, i);
				else if (i == 2)
					drawTournamentFlag(2, i);
				else if (i==3)
					drawTournamentFlag(1, i);
			}
		}

		// With round capped at 4, neither row 0 nor the one-team last row triggers the matchup
		// call, so after the final the winner view is shown here.
		if (tournResults) setMatchupText();
	}

	private void setMatchupText() {
		  // Team names are looked up by a resource name built from the team number; for example,
		  // team 7 reads FlagKey7.
		  String oppFlagKey = String.format("FlagKey%d", oppTeam);
		  String myFlagKey = String.format("FlagKey%d", myTeam);

		  int oppflagId = context.getResources().getIdentifier(oppFlagKey, "string", "com.solmezo.wctt");
		  int myflagId = context.getResources().getIdentifier(myFlagKey, "string", "com.solmezo.wctt");
		  
		  String matchup = context.getResources().getString(myflagId) + " VS. " +
							context.getResources().getString(oppflagId);
		  TextView myHeaderLabel = (TextView)context.findViewById(R.id.matchHeaderLabel);
		  TextView myLabel = (TextView)context.findViewById(R.id.matchupLabel);
		  TextView myCongratsLabel = (TextView)context.findViewById(R.id.congratLabel);
		  if (tournResults == true) {
			    myCongratsLabel.setVisibility(View.VISIBLE);
			    myHeaderLabel.setVisibility(View.INVISIBLE);
			    myLabel.setVisibility(View.INVISIBLE);
			    startTrophyAnim();
			    new Stats(context, new OpenFeintGC(context)).unlockPaddle(7);
			    //bg music for myTeam
				MainActivity mainActivity = (MainActivity) context;
				try {
					if (mainActivity.mSndService.isAnthemPlaying() == false) {
					    mainActivity.mSndService.stopBackgroundSounds();
						// The sound index is 100 plus the team number minus 1, so team 5 plays
						// sound 104, unless an anthem is already playing.
						mainActivity.mSndService.playSound(100+myTeam-1, 0);
					}
				} catch (NullPointerException e) {}
		  }
		  else {
			  resetTrophy();
			  myCongratsLabel.setVisibility(View.INVISIBLE);
			  myHeaderLabel.setVisibility(View.VISIBLE);
			  myLabel.setVisibility(View.VISIBLE);
			  myLabel.setText(matchup);
		  }
	  }  
	
	
	 private void startTrophyAnim(){
		  ImageView img = (ImageView)context.findViewById(R.id.trophy_off);
		  img.setBackgroundResource(R.drawable.trophy_animation);
		  AnimationDrawable frameAnimation = 
		    (AnimationDrawable)img.getBackground();
		  frameAnimation.start();
	 }
	 
	  /**
	   * On success, the static trophy image is restored. A missing view, or a background that is
	   * not an AnimationDrawable (as before any animation started), is ignored.
	   */
	  private void stopTrophyAnim(){
		  try {
			  ImageView img = (ImageView)context.findViewById(R.id.trophy_off);
			  AnimationDrawable frameAnimation = 
			    (AnimationDrawable)img.getBackground();
			  frameAnimation.stop();
			  img.setBackgroundResource(R.drawable.trophy_off);
		  }
		  catch (NullPointerException e) {}
		  catch (ClassCastException e) {}
	 }
	 
	  private void resetTrophy() {
			stopTrophyAnim();
		 
	  }


	/**
	 * Draws up to numFlags slots of one later row, skipping -1 entries. Row 0 of each id table is
	 * padding, so currentRound indexes the tables directly.
	 */
	private void drawTournamentFlag(int numFlags, int currentRound) {
		int k=0;
		// used for indexing into visible labels of the list
		int[][] ladderResIndex = {new int[8],
				{R.id.flag1Round2,R.id.flag2Round2,R.id.flag3Round2,R.id.flag4Round2},
				{R.id.flag1Round3,R.id.flag2Round3},
				{R.id.flag1Round4}};
		
		int[][] layoutViews = {new int[8],
				{R.id.flag1Round2Layout, R.id.flag2Round2Layout, R.id.flag3Round2Layout, R.id.flag4Round2Layout},
				{R.id.flag1Round3Layout, R.id.flag2Round3Layout},
				{R.id.flag1Round4Layout}};
		
		int[][] starsImagesTable = {new int[8],
				{R.id.stars1Round2, R.id.stars2Round2, R.id.stars3Round2, R.id.stars4Round2},
				{R.id.stars1Round3, R.id.stars2Round3},
				{R.id.stars1Round4}};

		for (int i=0; i<numFlags; i++) {
			
			if (ladder[currentRound][i] != -1) {
				k++;
				// On the current round's row, the second filled slot is the player's next
				// opponent, so oppTeam and the labels are refreshed from it.
				if ((k == 2) && (currentRound == round-1)) {
					// we need to find out the opponent team so let's do it here
					oppTeam = ladder[currentRound][i];
					setMatchupText();
				}
				BitmapFactory.Options options = new BitmapFactory.Options();
				options.inScaled = false;
				Bitmap tournTeam = BitmapFactory.decodeResource(context.getResources(), Constants.flags[ladder[currentRound][i]], options);
				ImageView myLadderImage = (ImageView)context.findViewById(ladderResIndex[currentRound][i]);
				myLadderImage.setImageBitmap(tournTeam);
				myLadderImage.setVisibility(View.VISIBLE);
				
				if (i > 0) {
					if (Constants.star[ladder[currentRound][i]] > 0) {
						Bitmap tournStars = BitmapFactory.decodeResource(context.getResources(), Constants.stars[Constants.star[ladder[currentRound][i]]-1], options);
						ImageView starsImage = (ImageView)context.findViewById(starsImagesTable[currentRound][i]);
						starsImage.setImageBitmap(tournStars);
						starsImage.setVisibility(View.VISIBLE);
					}
				}

			}
		}
	}
	
	
} // LadderInfo class
