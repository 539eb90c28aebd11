/*
 * Solves three linear equations in x, y and z entered in twelve fields, one row per equation.
 * onCreate makes each field clear on tap and builds one shared dialog. The calcul button parses
 * every field through recognize. It then eliminates x against the third row to leave two equations
 * in y and z, solves them for z, and back-substitutes for y and x. The result or a division error
 * appears in that dialog, whose reset button calls reinit; the action bar menu offers help, about
 * and quit.
 */
package com.selvato.equations;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import com.actionbarsherlock.app.SherlockActivity;
import com.actionbarsherlock.view.Menu;
import com.actionbarsherlock.view.MenuItem;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;

public class Equations extends SherlockActivity {

	/* Menu */
	private static final int MENU_HELP = 0;
	private static final int MENU_ABOUT = 1;
	private static final int MENU_QUIT = 2;

	/**
	 * Row n of these fields is the equation xn·x + yn·y + zn·z = tin; the back-substitution for x
	 * below reads ti3 as the third row's right-hand side.
	 */
	EditText gfx_x1;
	EditText gfx_y1;
	EditText gfx_z1;
	EditText gfx_ti1;
	EditText gfx_x2;
	EditText gfx_y2;
	EditText gfx_z2;
	EditText gfx_ti2;
	EditText gfx_x3;
	EditText gfx_y3;
	EditText gfx_z3;
	EditText gfx_ti3;
	/**
	 * One builder serves every result and error message: each showing sets its message and creates
	 * a fresh AlertDialog into alert. It is made non-cancelable, so it closes only through its two
	 * buttons.
	 */
	AlertDialog.Builder dialog;
	AlertDialog alert;
	Button calcul;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// The layout must be set before the findViewById calls below, or they find no views.
		setContentView(R.layout.main);

		AdView adView = (AdView) this.findViewById(R.id.ad);
		AdRequest adRequest = new AdRequest.Builder().build();
		adView.loadAd(adRequest);

		gfx_x1 = (EditText) findViewById(R.id.x1);
		gfx_y1 = (EditText) findViewById(R.id.y1);
		gfx_z1 = (EditText) findViewById(R.id.z1);
		gfx_ti1 = (EditText) findViewById(R.id.ti1);

		gfx_x2 = (EditText) findViewById(R.id.x2);
		gfx_y2 = (EditText) findViewById(R.id.y2);
		gfx_z2 = (EditText) findViewById(R.id.z2);
		gfx_ti2 = (EditText) findViewById(R.id.ti2);

		gfx_x3 = (EditText) findViewById(R.id.x3);
		gfx_y3 = (EditText) findViewById(R.id.y3);
		gfx_z3 = (EditText) findViewById(R.id.z3);
		gfx_ti3 = (EditText) findViewById(R.id.ti3);

		// A tap on any field empties it, so the old value is gone before a new one is typed.
		gfx_x1.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				gfx_x1.setText("");
			}
		});
		gfx_y1.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				gfx_y1.setText("");
			}
		});
		gfx_z1.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				gfx_z1.setText("");
			}
		});
		gfx_ti1.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				gfx_ti1.setText("");
			}
		});

		gfx_x2.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				gfx_x2.setText("");
			}
		});
		gfx_y2.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				gfx_y2.setText("");
			}
		});
		gfx_z2.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				gfx_z2.setText("");
			}
		});
		gfx_ti2.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				gfx_ti2.setText("");
			}
		});

		gfx_x3.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				gfx_x3.setText("");
			}
		});
		gfx_y3.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				gfx_y3.setText("");
			}
		});
		gfx_z3.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				gfx_z3.setText("");
			}
		});
		gfx_ti3.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				gfx_ti3.setText("");
			}
		});

		dialog = new AlertDialog.Builder(this);
		dialog.setCancelable(false);
		dialog.setPositiveButton("Réinitialiser",
				new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int id) {
						// Overwrites all twelve fields; pressing the button also closes the
						// dialog.
						reinit();
					}
				});

		dialog.setNegativeButton("Retour",
				new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int id) {
						// Closes the dialog and leaves the fields as typed.
						dialog.cancel();
					}
				});

		calcul = (Button) findViewById(R.id.calcul);
		calcul.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {

				double x1, y1, z1, ti1, x2, y2, z2, ti2, x3, y3, z3, ti3;
				// All twelve fields parse before any arithmetic, and the first bad one aborts the
				// whole calculation. The return in the catch is needed because otherwise the
				// locals read below would not be definitely assigned and the code would not
				// compile.
				try {
					x1 = recognize(gfx_x1.getText().toString());
					y1 = recognize(gfx_y1.getText().toString());
					z1 = recognize(gfx_z1.getText().toString());
					ti1 = recognize(gfx_ti1.getText().toString());

					x2 = recognize(gfx_x2.getText().toString());
					y2 = recognize(gfx_y2.getText().toString());
					z2 = recognize(gfx_z2.getText().toString());
					ti2 = recognize(gfx_ti2.getText().toString());

					x3 = recognize(gfx_x3.getText().toString());
					y3 = recognize(gfx_y3.getText().toString());
					z3 = recognize(gfx_z3.getText().toString());
					ti3 = recognize(gfx_ti3.getText().toString());
				} catch (NumberFormatException e) {
					dialog.setMessage("Nombre invalide\n(Error: " + e.getMessage() + ")");
					alert = dialog.create();
					alert.show();
					return;
				}

				// With x3 = 0 the elimination of x would cancel everything, so another row that
				// holds x is added to the third one, which leaves the solution unchanged.
				if (x3 == 0 && x1 != 0) {
					// Example: with x1 = 1 and x3 = 0, row 3 becomes row 3 plus row 1, whose x
					// coefficient is then 1.
					x3 += x1;
					y3 += y1;
					z3 += z1;
					ti3 += ti1;
				} else if (x3 == 0) {
					// Reached when x1 is 0 as well; if x2 is also 0, x3 stays 0, every reduced
					// coefficient below is 0, and the z check reports the failure.
					x3 += x2;
					y3 += y2;
					z3 += z2;
					ti3 += ti2;
				}

				/*
				 * Élimination de x entre les équations pour isoler z, puis
				 * substitution pour obtenir y et enfin x.
				 */
				double buffer_z_up = (x3 * y1 - x1 * y3)
						* (x3 * ti2 - x2 * ti3) - (x3 * y2 - x2 * y3)
						* (x3 * ti1 - x1 * ti3);
				// Multiplying row i by x3 and subtracting xi times row 3 gives Ai·y + Bi·z = Ci,
				// with Ai = x3·yi − xi·y3, Bi = x3·zi − xi·z3 and Ci = x3·tii − xi·ti3.
				// Eliminating y between rows 1 and 2 gives z = (A1·C2 − A2·C1) / (A1·B2 − A2·B1).
				// Example: for x+y+z=6, x−y+z=2 and 2x+y−z=1, A1=1, B1=3, C1=11, A2=−3, B2=3 and
				// C2=3, so z = 36 / 12 = 3.
				double buffer_z_dw = (x3 * y1 - x1 * y3) * (x3 * z2 - x2 * z3)
						- (x3 * y2 - x2 * y3) * (x3 * z1 - x1 * z3);
				double buffer_y_up;
				double buffer_y_dw;
				double buffer_x_up;
				double buffer_x_dw;

				String response;

				double z;
				double y;
				double x;

				// Only an exact 0 is caught here, so a nearly singular system still divides. As x3
				// is not 0, this is 0 only when the system has no unique solution.
				if (buffer_z_dw == 0) {
					response = "Division par 0 impossible\npour z\n(Error: buffer_z_dw == 0)";
				} else {

					z = (buffer_z_up / buffer_z_dw);

					// y comes from reduced row 2 as (C2 − B2·z) / A2; in the example, (3 − 3·3) /
					// −3 = 2.
					buffer_y_up = (x3 * ti2 - x2 * ti3) - (x3 * z2 - x2 * z3)
							* z;
					buffer_y_dw = x3 * y2 - x2 * y3;
					// Zero when x3*y2 equals x2*y3: y then comes from the first reduced row.
					if (buffer_y_dw == 0) {
						// The same formula on reduced row 1, (C1 − B1·z) / A1.
						buffer_y_up = (x3 * ti1 - x1 * ti3) - (x3 * z1 - x1 * z3) * z;
						buffer_y_dw = x3 * y1 - x1 * y3;
					}

					// If A1 is 0 as well, neither reduced row holds y, so y cannot be found this
					// way.
					if (buffer_y_dw == 0) {
						response = "Division par 0 impossible\npour y\n(Error: buffer_y_dw == 0)";
					} else {

						y = (buffer_y_up / buffer_y_dw);

						// x comes from the third row as (ti3 − y3·y − z3·z) / x3; in the example,
						// (1 − 2 + 3) / 2 = 1. Any row added above was added to all four third-row
						// values together, so this row is still a valid equation.
						buffer_x_up = ti3 - y3 * y - z3 * z;
						buffer_x_dw = x3;

						if (buffer_x_dw == 0) {
							response = "Division par 0 impossible\npour x\n(Error: buffer_x_dw == 0)";
						} else {
							x = (buffer_x_up / buffer_x_dw);

							// Values print in Double's default string form, for example "x = 1.0",
							// with no rounding.
							response = "RESULTAT : \n\tx = " + x + "\n\ty = "
									+ y + "\n\tz = " + z
									+ "                      ";
						}
					}
				}

				// The result and all three division errors reach the user through this same
				// dialog, each with the reset and back buttons.
				dialog.setMessage(response);
				alert = dialog.create();
				alert.show();
			}
		});
	}

	/**
	 * Turns a field's text into a coefficient. An empty field counts as 1 and a lone "-" as -1, so
	 * a blank coefficient stands for a bare term, and "0" must be typed to drop one. Anything else
	 * goes to Double.parseDouble, whose NumberFormatException, for example on "abc" or "1,5", the
	 * calcul button catches.
	 */
	public double recognize(String str) {
		double retour;
		if (str.length() < 1) {
			retour = 1;
		} else if (str.contains("-") && str.length() < 2) {
			// Reached only by the text "-" itself, since a one-character string containing "-" is
			// exactly "-".
			retour = -1;
		} else {
			// Accepts forms such as "2.5", "-3" or "1e2"; a field holding just "+" or "." throws.
			retour = Double.parseDouble(str);
		}
		return retour;
	}

	/**
	 * Fields are set to "0" rather than emptied, so they parse as 0. With every x
	 * coefficient 0, the next calculation stops at the z check.
	 */
	public void reinit() {
		gfx_x1.setText("0");
		gfx_y1.setText("0");
		gfx_z1.setText("0");
		gfx_ti1.setText("0");

		gfx_x2.setText("0");
		gfx_y2.setText("0");
		gfx_z2.setText("0");
		gfx_ti2.setText("0");

		gfx_x3.setText("0");
		gfx_y3.setText("0");
		gfx_z3.setText("0");
		gfx_ti3.setText("0");
	}
	
	/*
	 * MENU
	 */
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Item ids are the MENU_ constants that onOptionsItemSelected switches on, and all three
		// always show as action bar icons.
		menu.add(0, MENU_HELP, 0, R.string.help).setIcon(R.drawable.help)
				.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
		menu.add(0, MENU_ABOUT, 0, R.string.about).setIcon(R.drawable.about)
				.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
		menu.add(0, MENU_QUIT, 0, R.string.quit).setIcon(R.drawable.quit)
				.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		AlertDialog.Builder builder;
		AlertDialog alert;
		switch (item.getItemId()) {
		case MENU_HELP:
			builder = new AlertDialog.Builder(this);
			builder.setMessage(R.string.helpMess)
					.setCancelable(true)
					.setPositiveButton("Ok", new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int id) {
							dialog.cancel();
						}
					});
			alert = builder.create();
			alert.show();
			return true;

		case MENU_ABOUT:
			builder = new AlertDialog.Builder(this);
			builder.setMessage(R.string.aboutMess)
					.setCancelable(true)
					.setNegativeButton("Ok", new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int id) {
							dialog.cancel();
						}
					})
					.setPositiveButton(R.string.site,
							new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog,
										int id) {
									// Opens the about page in whichever app handles ACTION_VIEW
									// for that address.
									Intent site = new Intent(
											Intent.ACTION_VIEW,
											Uri.parse("http://author.example/equations/"));
									startActivity(site);
								}
							});
			alert = builder.create();
			alert.show();
			return true;

		case MENU_QUIT:
			// Ends the whole process at once instead of finishing the activity, so the activity's
			// finishing callbacks do not run.
			android.os.Process.killProcess(android.os.Process.myPid());
			return true;
		}

		// An unknown id returns false, leaving the item unhandled here.
		return false;
	}

}
