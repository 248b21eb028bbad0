/*
 * Runs one yes/no chat poll at a time on a Bukkit server, with every message text read from the
 * plugin config. The umfrage command broadcasts a question built from its arguments and schedules
 * a synchronous task 100 ticks later. That task announces the counts and the verdict, then resets
 * the poll. The ja and nein commands each record at most one vote per player name. uclose cancels
 * the pending task and resets the same shared fields, ureload re-reads the config, and every path
 * works on the same flag, counters, voter list and task id.
 */
package me.calrino.pollsystem;

import java.util.ArrayList;

import org.bukkit.Bukkit;
import org.bukkit.ChatColor;
import org.bukkit.command.Command;
import org.bukkit.command.CommandSender;
import org.bukkit.entity.Player;
import org.bukkit.plugin.java.JavaPlugin;

public class main extends JavaPlugin
{
	/**
	 * True from a successful umfrage until the result task runs or uclose is used; ja, nein and
	 * umfrage all branch on it.
	 */
	boolean umfrage = false;

	int ja = 0;
	int nein = 0;
	/**
	 * Incremented together with ja or nein on each accepted vote, so while a poll runs it equals
	 * ja + nein.
	 */
	int all = 0;
	
	/**
	 * Scheduler id of the pending result task, assigned when a poll starts and passed to
	 * cancelTask by uclose.
	 */
	int taskId;
	/**
	 * Names of players who have voted in the current poll, checked with a linear contains and
	 * cleared on every reset.
	 */
	ArrayList<String> voted = new ArrayList<String>();

	@Override
	public void onDisable() {
		getLogger().info("disabled");
	}

	@Override
	public void onEnable() {
		// Copies the bundled config into the data folder only when no config file exists there
		// yet, so the message keys read below are present on first start.
		saveDefaultConfig();

		getLogger().info("enabled.");

	}

	/**
	 * A single handler serves every command and dispatches by name; returning false makes Bukkit
	 * print the command's usage text.
	 */
	public boolean onCommand(CommandSender sender, Command cmd, String label,
			String[] args) {

		// The prefix is rebuilt on each call, so a reload takes effect at once; "[*]" becomes a
		// bullet before & codes are translated, e.g. "&7[*] " yields a gray bullet and a space.
		String msg0 = this.getConfig().getString("prefix");
		msg0 = msg0.replace("[*]", "●");
		final String prefix = ChatColor.translateAlternateColorCodes('&', msg0);

		if (cmd.getName().equalsIgnoreCase("ureload")) {

			if (sender.hasPermission("umfrage.config.reload")) {

				// Re-reads the file from disk; the next getString calls, including the prefix on
				// the following command, see the new values.
				this.reloadConfig();
				sender.sendMessage(prefix + "§cDie Config wurde neugeladen!");

			} else {
				String msg8 = this.getConfig().getString("noperm");
				sender.sendMessage(prefix
						+ ChatColor.translateAlternateColorCodes('&', msg8));
			}
		}
		
		if (cmd.getName().equalsIgnoreCase("uclose")) {

			if (sender.hasPermission("umfrage.close")) {

				if (umfrage == false) {
					String msg11 = this.getConfig().getString("no-poll-running");
					sender.sendMessage(prefix
							+ ChatColor.translateAlternateColorCodes('&', msg11));

				} else {
					// Resets before cancelling; both run on the server thread, so the result task
					// cannot fire between these steps.
					umfrage = false;
					ja = 0;
					nein = 0;
					all = 0;
					voted.clear();
					
					// Cancelling means a closed poll never broadcasts its counts or verdict.
					getServer().getScheduler().cancelTask(taskId);

					String msg14 = this.getConfig().getString("player-message-stopped-poll");
					sender.sendMessage(prefix
							+ ChatColor.translateAlternateColorCodes('&', msg14));

					String msg15 = this.getConfig().getString("broadcast-message-stopped-poll");
					// "[p]" is replaced with the sender's name, which may be the console rather
					// than a player.
					msg15 = msg15.replace("[p]", sender.getName());
					Bukkit.broadcastMessage(prefix
							+ ChatColor.translateAlternateColorCodes('&', msg15));

				}
			} else {
				String msg8 = this.getConfig().getString("noperm");
				sender.sendMessage(prefix
						+ ChatColor.translateAlternateColorCodes('&', msg8));
			}
		}
		
		if (cmd.getName().equalsIgnoreCase("umfrage")) {

			if (sender instanceof Player) {
				Player player = (Player) sender;

				if (player.hasPermission("umfrage.create")) {

					// Only one poll may run at a time; a second request gets the already-running
					// message.
					if (umfrage == false) {
						if (args.length > 0) {
							// Set before anything is broadcast, so votes are accepted as soon as
							// the question appears.
							umfrage = true;
							String frage = "";

							// Ten empty lines push earlier chat out of view before the poll
							// banner.
							Bukkit.broadcastMessage("");
							Bukkit.broadcastMessage("");
							Bukkit.broadcastMessage("");
							Bukkit.broadcastMessage("");
							Bukkit.broadcastMessage("");
							Bukkit.broadcastMessage("");
							Bukkit.broadcastMessage("");
							Bukkit.broadcastMessage("");
							Bukkit.broadcastMessage("");
							Bukkit.broadcastMessage("");

							Bukkit.broadcastMessage("\u00a73\u25b2\u25bc\u25b2\u25bc\u25b2\u25bc\u25b2\u25bc\u25b2\u25bc\u25b2\u25bc\u25b2\u25bc\u25b2\u25bc\u25b2\u25bc\u25b2\u25bc\u25b2\u25bc\u25b2\u25bc\u25b2\u25bc\u25b2\u25bc\u25b2\u25bc\u25b2\u25bc\u25b2\u25bc\u25b2\u25bc\u25b2\u25bc\u25b2\u25bc\u25b2\u25bc\u25b2\u25bc\u25b2\u25bc\u25b2\u25bc\u25b2\u25bc\u25b2\u25bc\u25b2\u25bc\u25b2\u25bc");

							String msg2 = this.getConfig().getString("created");
							msg2 = msg2.replace("[p]", player.getName());
							Bukkit.broadcastMessage(ChatColor
									.translateAlternateColorCodes('&', msg2));

							// Joins the arguments with a trailing space after each, e.g. {"Mehr",
							// "Spawns?"} gives "Mehr Spawns? ".
							for (int i = 0; i < args.length; i++) {
								frage = frage + args[i] + " ";
							}

							Bukkit.broadcastMessage("");
							String msg3 = this.getConfig().getString("question");
							msg3 = msg3.replace("[f]", frage);
							Bukkit.broadcastMessage(ChatColor
									.translateAlternateColorCodes('&', msg3));
							Bukkit.broadcastMessage("");
							String msg4 = this.getConfig().getString(
									"answer-with");
							Bukkit.broadcastMessage(ChatColor
									.translateAlternateColorCodes('&', msg4));

							Bukkit.broadcastMessage("\u00a73\u25b2\u25bc\u25b2\u25bc\u25b2\u25bc\u25b2\u25bc\u25b2\u25bc\u25b2\u25bc\u25b2\u25bc\u25b2\u25bc\u25b2\u25bc\u25b2\u25bc\u25b2\u25bc\u25b2\u25bc\u25b2\u25bc\u25b2\u25bc\u25b2\u25bc\u25b2\u25bc\u25b2\u25bc\u25b2\u25bc\u25b2\u25bc\u25b2\u25bc\u25b2\u25bc\u25b2\u25bc\u25b2\u25bc\u25b2\u25bc\u25b2\u25bc\u25b2\u25bc\u25b2\u25bc\u25b2\u25bc");

							// The 100-tick delay is about five seconds at the normal 20 ticks per
							// second; the returned id is kept so uclose can cancel it.
							taskId = getServer().getScheduler().scheduleSyncDelayedTask(this, new Runnable() 
							{
		 
								public void run() 
								{
									Bukkit.broadcastMessage("");
									Bukkit.broadcastMessage("");
									Bukkit.broadcastMessage("");
									Bukkit.broadcastMessage("");
									Bukkit.broadcastMessage("");
									Bukkit.broadcastMessage("");
									Bukkit.broadcastMessage("");
									Bukkit.broadcastMessage("");
									Bukkit.broadcastMessage("");
									Bukkit.broadcastMessage("");

									Bukkit.broadcastMessage("\u00a73\u25b2\u25bc\u25b2\u25bc\u25b2\u25bc\u25b2\u25bc\u25b2\u25bc\u25b2\u25bc\u25b2\u25bc\u25b2\u25bc\u25b2\u25bc\u25b2\u25bc\u25b2\u25bc\u25b2\u25bc\u25b2\u25bc\u25b2\u25bc\u25b2\u25bc\u25b2\u25bc\u25b2\u25bc\u25b2\u25bc\u25b2\u25bc\u25b2\u25bc\u25b2\u25bc\u25b2\u25bc\u25b2\u25bc\u25b2\u25bc\u25b2\u25bc\u25b2\u25bc\u25b2\u25bc\u25b2\u25bc");
									Bukkit.broadcastMessage("§cErgebnisse:");
									Bukkit.broadcastMessage("");
									Bukkit.broadcastMessage("§aJa: §e" + ja);
									Bukkit.broadcastMessage("§4Nein: §e" + nein);
									Bukkit.broadcastMessage("");
									
									// Exactly one of the three comparisons matches, and a poll
									// with no votes (0 to 0) counts as a draw.
									if(ja > nein)
									{
										String msg = getConfig().getString("mehrheit-fuer-ja");
										Bukkit.broadcastMessage(ChatColor.translateAlternateColorCodes('&', msg));
										Bukkit.broadcastMessage("\u00a73\u25b2\u25bc\u25b2\u25bc\u25b2\u25bc\u25b2\u25bc\u25b2\u25bc\u25b2\u25bc\u25b2\u25bc\u25b2\u25bc\u25b2\u25bc\u25b2\u25bc\u25b2\u25bc\u25b2\u25bc\u25b2\u25bc\u25b2\u25bc\u25b2\u25bc\u25b2\u25bc\u25b2\u25bc\u25b2\u25bc\u25b2\u25bc\u25b2\u25bc\u25b2\u25bc\u25b2\u25bc\u25b2\u25bc\u25b2\u25bc\u25b2\u25bc\u25b2\u25bc\u25b2\u25bc\u25b2\u25bc");
									}
									
									if(ja < nein)
									{
										String msg = getConfig().getString("mehrheit-fuer-nein");
										Bukkit.broadcastMessage(ChatColor.translateAlternateColorCodes('&', msg));
										Bukkit.broadcastMessage("\u00a73\u25b2\u25bc\u25b2\u25bc\u25b2\u25bc\u25b2\u25bc\u25b2\u25bc\u25b2\u25bc\u25b2\u25bc\u25b2\u25bc\u25b2\u25bc\u25b2\u25bc\u25b2\u25bc\u25b2\u25bc\u25b2\u25bc\u25b2\u25bc\u25b2\u25bc\u25b2\u25bc\u25b2\u25bc\u25b2\u25bc\u25b2\u25bc\u25b2\u25bc\u25b2\u25bc\u25b2\u25bc\u25b2\u25bc\u25b2\u25bc\u25b2\u25bc\u25b2\u25bc\u25b2\u25bc\u25b2\u25bc");
									}
									
									if(ja == nein)
									{
										String msg = getConfig().getString("answer-draw");
										Bukkit.broadcastMessage(ChatColor.translateAlternateColorCodes('&', msg));
										Bukkit.broadcastMessage("\u00a73\u25b2\u25bc\u25b2\u25bc\u25b2\u25bc\u25b2\u25bc\u25b2\u25bc\u25b2\u25bc\u25b2\u25bc\u25b2\u25bc\u25b2\u25bc\u25b2\u25bc\u25b2\u25bc\u25b2\u25bc\u25b2\u25bc\u25b2\u25bc\u25b2\u25bc\u25b2\u25bc\u25b2\u25bc\u25b2\u25bc\u25b2\u25bc\u25b2\u25bc\u25b2\u25bc\u25b2\u25bc\u25b2\u25bc\u25b2\u25bc\u25b2\u25bc\u25b2\u25bc\u25b2\u25bc\u25b2\u25bc");
									}
									
									
									// Same reset as uclose, so a new poll can start and every
									// player may vote again.
									umfrage = false;
									ja = 0;
									nein = 0;
									all = 0;
									voted.clear();
								
								}
		 
							}, 100L);
							
							
							return true;

						} else {
							String msg7 = this.getConfig().getString(
									"incorrect-usage");
							player.sendMessage(prefix
									+ ChatColor
											.translateAlternateColorCodes('&',
													msg7));
						}
					} else {
						String msg8 = this.getConfig().getString(
								"already-running");
						player.sendMessage(prefix
								+ ChatColor.translateAlternateColorCodes('&',
										msg8));
					}
				} else {
					String msg8 = this.getConfig().getString("noperm");
					player.sendMessage(prefix
							+ ChatColor.translateAlternateColorCodes('&', msg8));
				}
			} else {
				sender.sendMessage(prefix
						+ "§cNur Spieler koennen Umfragen erstellen!");
			}
			// Every rejection path for umfrage ends here, so Bukkit prints no usage text for them.
			return true;
		}

		if (cmd.getName().equalsIgnoreCase("ja")) {

			if (sender instanceof Player) {
				Player p = (Player) sender;

				if (umfrage == false) {
					String msg11 = this.getConfig()
							.getString("no-poll-running");
					p.sendMessage(prefix
							+ ChatColor.translateAlternateColorCodes('&',
									msg11));

				} else {

					// Keyed by name across both answers, so a player who already voted nein and
					// then sends ja is refused with the already-voted-for-yes message.
					if (!voted.contains(p.getName())) {
						String msg9 = this.getConfig().getString(
								"voted-for-yes");
						p.sendMessage(prefix
								+ ChatColor.translateAlternateColorCodes('&',
										msg9));
						// Counter, total and voter list change together; a vote only counts while
						// the flag is set.
						ja++;
						all++;
						voted.add(p.getName());

					} else {
						String msg10 = this.getConfig().getString(
								"already-voted-for-yes");
						p.sendMessage(prefix
								+ ChatColor.translateAlternateColorCodes('&',
										msg10));
					}
				}

			} else {
				sender.sendMessage(prefix
						+ "§cNur Spieler koennen mit Ja antworten!");
			}
			return true;
		}

		// Mirrors ja with the nein counter and shares the same voter list, so one vote blocks the
		// other answer.
		if (cmd.getName().equalsIgnoreCase("nein")) {

			if (sender instanceof Player) {
				Player p = (Player) sender;

				if (umfrage == false) {
					String msg11 = this.getConfig()
							.getString("no-poll-running");
					p.sendMessage(prefix
							+ ChatColor.translateAlternateColorCodes('&',
									msg11));

				} else {

					if (!voted.contains(p.getName())) {
						String msg12 = this.getConfig().getString(
								"voted-for-no");
						p.sendMessage(prefix
								+ ChatColor.translateAlternateColorCodes('&',
										msg12));
						nein++;
						all++;
						voted.add(p.getName());

					} else {
						String msg13 = this.getConfig().getString(
								"already-voted-for-no");
						p.sendMessage(prefix
								+ ChatColor.translateAlternateColorCodes('&',
										msg13));
					}
				}
			} else {
				sender.sendMessage(prefix
						+ "§cNur Spieler koennen mit Nein antworten!");
			}
			return true;
		}
		// Reached by any command name that did not return earlier.
		return false;
	}
}
