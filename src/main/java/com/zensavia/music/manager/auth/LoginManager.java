/*
 * Runs the post-login checks as a fixed, ordered chain of steps. The constructor stores the
 * activity, application and user, then builds six step objects from them in a set order. run()
 * then calls handle() on each step in that order.
 */
package com.zensavia.music.manager.auth;

import com.zensavia.music.ZensaviaApplication;
import com.zensavia.music.activity.MainActivity;
import com.zensavia.music.auth.steps.AbstractStep;
import com.zensavia.music.auth.steps.ActivateAccountStep;
import com.zensavia.music.auth.steps.ChangeTempUsernameStep;
import com.zensavia.music.auth.steps.ExpiredMessageStep;
import com.zensavia.music.auth.steps.ForceUpdateMessageStep;
import com.zensavia.music.auth.steps.LoginAlertWebviewStep;
import com.zensavia.music.auth.steps.WelcomeMessageStep;
import com.zensavia.music.contracts.LoginSuccessInterface;
import com.zensavia.music.pojo.LoginPojo.ZensaviaUser;

import java.util.ArrayList;

public abstract class LoginManager implements LoginSuccessInterface {

	/**
	 * Protected so subclasses can reach the chain. It holds the six steps only after the
	 * constructor has finished.
	 */
	protected ArrayList<AbstractStep> steps = new ArrayList<AbstractStep>();
	private final MainActivity activity;
	private final ZensaviaApplication context;
	private final ZensaviaUser user;

	public LoginManager(MainActivity argActivity,
			ZensaviaApplication argContext, ZensaviaUser argUser) {
		activity = argActivity;
		context = argContext;
		user = argUser;
		// This must come after the three assignments above, because every step is built from them.
		initSteps();
	}

	private void initSteps() {
		this.steps.add(new ForceUpdateMessageStep(this.context, this.user));
		this.steps.add(new WelcomeMessageStep(this.context, this.user));
		this.steps.add(new ChangeTempUsernameStep(this.context, this.user));
		this.steps.add(new ActivateAccountStep(this.activity, this.context,
				this.user));
		this.steps.add(new ExpiredMessageStep(this.activity, this.context,
				this.user));
		this.steps.add(new LoginAlertWebviewStep(this.activity, this.context,
				this.user));
	}

	public boolean run() {
		boolean pass = true;
		// Every step's handle() runs whatever earlier steps returned. So pass ends up as the last
		// step's result, and an empty list gives true.
		for (AbstractStep step : this.steps) {
			pass = step.handle();
		}
		return pass;
	}

}
