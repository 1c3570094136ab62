/*
 * Stand-in for the ScoreNinja online leaderboard library, whose service can't be had here. It
 * keeps each board's posted scores in memory, in place of the service, and shows the player that
 * board. No network is used. Only the members that the game calls are here.
 */
package com.scoreninja.adapter;

import android.app.AlertDialog;
import android.content.Context;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class ScoreNinjaAdapter {

	/** The posted scores of each board, by app id. */
	private static final Map<String, List<Integer>> boards = new HashMap<String, List<Integer>>();

	private final Context context;
	private final String appId;

	public ScoreNinjaAdapter(Context context, String appId, String secret) {
		this.context = context;
		this.appId = appId;
	}

	/** Posts the score to this app id's board, then shows that board, highest first. */
	public void show(int score) {
		StringBuilder text = new StringBuilder();
		synchronized (boards) {
			List<Integer> board = boards.get(appId);
			if (board == null) {
				board = new ArrayList<Integer>();
				boards.put(appId, board);
			}
			board.add(score);
			Collections.sort(board, Collections.reverseOrder());
			for (int i = 0; i < board.size(); i++) {
				text.append(i + 1).append(") ").append(board.get(i)).append("\n");
			}
		}
		new AlertDialog.Builder(context)
			.setTitle(appId)
			.setMessage(text)
			.setPositiveButton("OK", null)
			.show();
	}
}
