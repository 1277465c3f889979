/*
 * Offers three destructive maintenance actions, each behind a confirmation dialog: erasing all app
 * folders and the database, clearing stored preferences, and marking the demo records deleted.
 * Long work runs on a plain background thread while the shared spinner dialog is showing. A
 * Handler created on the main thread posts the dismissal and any follow-up UI back to that thread.
 * Erasing ends by offering to load demo data through InitialSetup, which runs the same way. Demo
 * removal looks up fixed low ids, lists what it found in the prompt, and on confirmation acts on
 * exactly those records.
 */
package au.com.alrirex.activity.admin;

import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Handler;
import android.view.View;
import android.widget.Button;
import android.widget.Toast;

import au.com.alrirex.BaseApplication;
import au.com.alrirex.activity.BaseActivity;
import au.com.alrirex.activity.MenuActivity;
import au.com.alrirex.activity.customer.InformationFragment;
import au.com.alrirex.db.entity.BaseEntity;
import au.com.alrirex.db.entity.Customer;
import au.com.alrirex.db.entity.Displayable;
import au.com.alrirex.db.entity.Goods;
import au.com.alrirex.db.entity.ServiceMenuMaster;
import au.com.alrirex.db.entity.WeeklySchedule;
import au.com.alrirex.util.AppFlavor;
import au.com.alrirex.util.AppPreferences;
import au.com.alrirex.util.StringUtil;

import app.data.CustomerMgr;
import app.data.DatabaseHolder;
import app.data.GoodsMasterMgr;
import app.data.ProductDao;
import app.data.StylistMgr;

import app.db.DatabaseHelper;
import app.db.InitialSetup;

import dialog.AlertDialogBuilder;


import app.support.AppConstants;
import app.support.DebugLog;
import app.support.ServiceRepository;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import net.tapnail.R;

public class ResetActivity extends BaseActivity {
	/**
	 * Shared non-cancelable spinner reused by every background task here. Each task shows it
	 * before starting its thread and dismisses it from a runnable posted back to the main thread.
	 */
	ProgressDialog progressDialog;


	@Override
	protected void setupContent() {
		setTitle(R.string.reset);
		setContentView(R.layout.reset);
		
		progressDialog = new ProgressDialog(this);
		progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
		progressDialog.setCancelable(false);
		
		// reset data
		final Button eraseDataButton = (Button) findViewById(R.id.erase_data);
		eraseDataButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				
				AlertDialogBuilder dialogBuilder = new AlertDialogBuilder(ResetActivity.this);
                dialogBuilder.setTitle(R.string.confirmation);
                dialogBuilder.setMessage(R.string.msg_delete_all_data);
                dialogBuilder.setPositiveButton(R.string.yes, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // confirmed to delete all data
                    	progressDialog.show();
                    	// Created inside the dialog click callback, which runs on the main thread,
                    	// so runnables posted to it run there and may touch dialogs and toasts.
                    	final Handler handler = new Handler();
                        Thread thread = new Thread(new Runnable() {

                            @Override
                            public void run() {
                            	// delete folders
                            	try {
                            		// Commons IO returns quietly for a directory that does not
                            		// exist. An IOException from one directory skips the deletions
                            		// after it in this block, but it is only logged, so the
                            		// database deletion below still runs.
                            		org.apache.commons.io.FileUtils.deleteDirectory(new File(AppConstants.APP_DATA_DIR));
                            		org.apache.commons.io.FileUtils.deleteDirectory(new File(AppConstants.PHOTO_DIR));
                            		org.apache.commons.io.FileUtils.deleteDirectory(new File(AppConstants.THUMBNAIL_DIR));
                            		org.apache.commons.io.FileUtils.deleteDirectory(new File(AppConstants.EXPORT_DIR));
                            		org.apache.commons.io.FileUtils.deleteDirectory(new File(AppConstants.TEMP_DIR));
            					} catch (IOException e) {
            						DebugLog.logDebug(tag, e.getMessage());
            					}
                            	
                            	// delete database
                            	getApplicationContext().deleteDatabase("alrirex.db");

								// database re-create
								DatabaseHolder.setDatabase(new DatabaseHelper(ResetActivity.this).getWritableDatabase());

                            	// reset cache
                            	((BaseApplication)getApplication()).clearCache();
                            	// The database is deleted, reopened through DatabaseHelper and
                            	// stored in DatabaseHolder before the application cache is cleared
                            	// and ServiceRepository is refreshed, so both of these run after
                            	// the new database is in place.
                            	ServiceRepository.refresh();
                            	
								// Back on the main thread, the spinner is closed and the user is
								// asked whether to load demo data into the emptied store;
								// answering no leaves it empty.
								handler.post(new Runnable() {
									@Override
									public void run() {
										progressDialog.dismiss();
										
										// ask if user wants to add demo data
										AlertDialogBuilder demoDataDialogBuilder = new AlertDialogBuilder(ResetActivity.this);
										demoDataDialogBuilder.setTitle(R.string.confirmation);
										demoDataDialogBuilder.setMessage(R.string.msg_add_demo_data);
										demoDataDialogBuilder.setPositiveButton(R.string.yes, new DialogInterface.OnClickListener() {
                                            @Override
                                            public void onClick(DialogInterface dialogInterface, int which) {
                                                progressDialog.show();
                                                // Same pattern as the erase step: this Handler
                                                // belongs to the main thread because onClick runs
                                                // there, while InitialSetup.addDemoData runs on the
                                                // new thread.
                                                Handler handler = new Handler();
                                                Thread thread = new Thread(new Runnable() {

                                                    @Override
                                                    public void run() {
                                                        (new InitialSetup()).addDemoData(ResetActivity.this);
                                                        handler.post(new Runnable() {
                                                            @Override
                                                            public void run() {
                                                                progressDialog.dismiss();
                                                                Toast.makeText(ResetActivity.this, R.string.msg_saved, Toast.LENGTH_SHORT).show();
                                                            }
                                                        });
                                                    }
                                                });
                                                thread.start();
                                            }
                                        });
										demoDataDialogBuilder.setNegativeButton(R.string.no, new DialogInterface.OnClickListener() {
											@Override
											public void onClick(DialogInterface dialog, int which) {
												// nothing
											}
										});
										demoDataDialogBuilder.create().show();
									}
								});
                            }
                        });
                        thread.start();
                    }
                });
                dialogBuilder.setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // nothing.
                    }
                });
                // The backup choice deletes nothing; it only opens BackupRestoreActivity.
                dialogBuilder.setNeutralButton(R.string.backup, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        Intent intent = new Intent(ResetActivity.this, BackupRestoreActivity.class);
                        startActivity(intent);
                    }
                });
                dialogBuilder.create().show();
			}
		});
		
		// clear setting
		final Button clearSettingButton = (Button)findViewById(R.id.clear_setting);
		clearSettingButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
                AlertDialogBuilder builder = new AlertDialogBuilder(ResetActivity.this);
                builder.setTitle(R.string.confirmation);
                builder.setMessage(R.string.msg_clear_all_setting);
                // Only preferences are cleared; folders and the database are untouched.
                // MenuActivity is then started with CLEAR_TOP, which finishes this screen if a
                // MenuActivity is already below it in the task.
                builder.setPositiveButton(R.string.yes, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // clear setting and return to the menu
                        AppPreferences.clearPreferences(ResetActivity.this);
                        Intent intent = new Intent();
                        intent.setClass(ResetActivity.this, MenuActivity.class);
                        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                        startActivity(intent);
                        Toast.makeText(ResetActivity.this, R.string.msg_cleared, Toast.LENGTH_SHORT).show();
                    }
                });
                // A null listener means choosing cancel runs no code of its own.
                builder.setNegativeButton(R.string.cancel, null);
                builder.create().show();
			}
		});

		// delete demo data
		final Button removeDemoDataButton = (Button)findViewById(R.id.remove_demo_data);
		removeDemoDataButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				confirmRemoveDemoData();
			}
		});
	}

	/**
	 * Builds the readable name list for the confirmation prompt. Customer is tested first, other
	 * Displayable entities give their own name, and anything else adds null. Names keep the entity
	 * order and are passed to StringUtil.joinList with ", " as separator.
	 */
	String joinEntityNames(List<? extends BaseEntity> entities) {
		List<String> names = new ArrayList<String>();
		String name = null;
		for (BaseEntity item : entities) {
			name = null;
			if (item instanceof Customer) {
				name = ((Customer)item).getName();
			} else if (item instanceof Displayable) {
				name = ((Displayable)item).getName();
			}
			names.add(name);
		}
		return StringUtil.joinList(names, ", ");
	}

	void confirmRemoveDemoData() {
		// demo data uses the first ids
		List<Customer> customers = new ArrayList<Customer>();
		// Demo customers are taken as ids 1 to 3, and any that exist count with no active check.
		// The goods, services and stylists below must also be active.
		for (int i=1 ; i<=3 ; i++) {
			Customer customer = CustomerMgr.findById(i);
			if (customer != null) {
				customers.add(customer);
			}
		}
		List<Goods> goods = new ArrayList<Goods>();
		for (int i=1 ; i<=3 ; i++) {
            Goods g = GoodsMasterMgr.findById(i);
            if (g != null && g.isActive()) {
                goods.add(g);
            }
		}
		List<ServiceMenuMaster> services = new ArrayList<ServiceMenuMaster>();
		// Services span ids 1 to 4, but with a limited service menu id 4 is skipped. For example,
		// a limited menu with service 2 inactive leaves services 1 and 3.
		for (int i=1 ; i<=4 ; i++) {
			if (AppFlavor.isLimitedServiceMenu() && i > 3) {
				continue;
			}
			ServiceMenuMaster s = ProductDao.getById(i);
			if (s != null && s.isActive()) {
				services.add(s);
			}
		}
		List<WeeklySchedule> stylists = new ArrayList<WeeklySchedule>();
		for (int i=1 ; i<=3 ; i++) {
			WeeklySchedule s = StylistMgr.findById(i);
			if (s != null && s.isActive()) {
				stylists.add(s);
			}
		}

		StringBuffer msg = new StringBuffer();
		msg.append(getString(R.string.msg_confirm_delete_demo_data));
		// In the isTapPosAny flavour only the goods section is shown, yet the customer, stylist
		// and service lists built above are still acted on when the user confirms.
		if (!AppFlavor.isTapPosAny()) {
			// An empty list prints the not_available text instead of names, and each section ends
			// with a blank line.
			msg.append(getString(R.string.customer)).append("\n")
					.append(customers.size() > 0 ? joinEntityNames(customers) : getString(R.string.not_available))
					.append("\n\n");

			msg.append(getString(R.string.stylist)).append("\n")
					.append(stylists.size() > 0 ? joinEntityNames(stylists) : getString(R.string.not_available))
					.append("\n\n");
            msg.append(getString(R.string.service_menu)).append("\n")
                    .append(services.size() > 0 ? joinEntityNames(services) : getString(R.string.not_available))
                    .append("\n\n");
        }
		msg.append(getString(R.string.goods)).append("\n")
                .append(goods.size() > 0 ? joinEntityNames(goods) : getString(R.string.not_available))
                .append("\n\n");

        AlertDialogBuilder confirmBuilder = new AlertDialogBuilder(this);
		confirmBuilder.setTitle(R.string.confirmation);
		confirmBuilder.setMessage(msg);
		confirmBuilder.setPositiveButton(R.string.yes, new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				// delete all
				progressDialog.show();
				// Created in the click callback on the main thread, so the final dismissal and
				// toast are posted back to that thread.
				final Handler handler = new Handler();
				Thread thread = new Thread(new Runnable() {
					@Override
					public void run() {
						// Customers go through InformationFragment.deleteCustomer. Goods, stylists
						// and services are instead stamped with the current time as their delete
						// timestamp and written back through their own managers.
						for (Customer customer : customers) {
							InformationFragment.deleteCustomer(customer);
						}
						for (Goods g :goods) {
							g.setDeleteTstamp(new Date());
							GoodsMasterMgr.update(g);
						}
						for (WeeklySchedule s : stylists) {
							s.setDeleteTstamp(new Date());
							StylistMgr.update(s);
						}
						for (ServiceMenuMaster s : services) {
							s.setDeleteTstamp(new Date());
							ProductDao.update(s);
						}
						// Posted only after all four loops have finished, so the spinner stays up
						// for the whole batch.
						handler.post(new Runnable() {
							@Override
							public void run() {
								progressDialog.dismiss();
								Toast.makeText(ResetActivity.this, R.string.msg_deleted, Toast.LENGTH_SHORT).show();
							}
						});
					}
				});
				thread.start();
			}
		});
		confirmBuilder.setNegativeButton(R.string.no, new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				// nothing
			}
		});
		confirmBuilder.create().show();
	}
}
