package unnamed;

import java.io.ByteArrayInputStream;

import javax.microedition.media.Manager;
import javax.microedition.media.Player;

/**
 * The sound player: a few channels, each playing one MIDI track resource through MMAPI.
 * A start may wait a number of ms; run(), called every frame, starts what is due.
 * Where the device has no audio the player's MediaException leaves the game silent.
 */
public class GameLogic
{
	private Player[] players;

	/**
	 * 0 means no start is pending. Otherwise it is the wall-clock time in ms at which run() starts
	 * the channel.
	 */
	private long[] startAt;

	public GameLogic(GameCanvasBase canvas, int channels)
	{
		players = new Player[channels];
		startAt = new long[channels];
		canvas.game = this;
	}

	public void resetChannel(int channel)
	{
		if (players[channel] != null)
		{
			players[channel].close();
			players[channel] = null;
		}
		startAt[channel] = 0;
	}

	/** Plays a track resource on the channel, loops times (-1 forever), after delay ms. */
	public void playTrack(int channel, int resourceId, int loops, int delay)
	{
		// Any player already on the channel is closed first, so a channel never holds two.
		resetChannel(channel);
		try
		{
			players[channel] = Manager.createPlayer(new ByteArrayInputStream(ResourceLoader.getBytes(resourceId)), "audio/midi");
			players[channel].realize();
			players[channel].setLoopCount(loops);
			resumeChannel(channel, delay);
		}
		catch (Exception e)
		{
			System.out.println("sound: " + e);
			// Any failure empties the channel, so run() never starts a half-built player.
			resetChannel(channel);
		}
	}

	public void resumeChannel(int channel, int delay)
	{
		if (players[channel] != null)
		{
			// A delay of 0 still stores the current time, which is nonzero, so the start happens
			// on the next run().
			startAt[channel] = System.currentTimeMillis() + delay;
		}
	}

	/** Stops the channel, or every channel for -1. */
	public void stopChannel(int channel)
	{
		for (int i = 0; i < players.length; i++)
		{
			if ((channel == -1 || channel == i) && players[i] != null)
			{
				// Clearing the time also cancels a delayed start that has not fired yet.
				startAt[i] = 0;
				try
				{
					players[i].stop();
				}
				catch (Exception e)
				{
				}
			}
		}
	}

	/** -1: the game is hidden or shown again; everything stays silent until resumed. */
	public void setState(int state)
	{
		if (state == -1)
		{
			stopChannel(-1);
		}
	}

	public void run()
	{
		for (int i = 0; i < players.length; i++)
		{
			if (startAt[i] != 0 && System.currentTimeMillis() >= startAt[i])
			{
				// Cleared before start() so that a failing start is not retried every frame.
				startAt[i] = 0;
				try
				{
					players[i].start();
				}
				catch (Exception e)
				{
					System.out.println("sound: " + e);
				}
			}
		}
	}

	public void shutdown()
	{
		for (int i = 0; i < players.length; i++)
		{
			resetChannel(i);
		}
	}
}
