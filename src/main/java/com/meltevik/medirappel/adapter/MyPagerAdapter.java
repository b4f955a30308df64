/*
 * Supplies a ViewPager with one HomeProfilFragment per profile, built on demand by getItem through
 * FragmentStatePagerAdapter. Each page receives the HomeFragment passed to the constructor as its
 * listener. Each page also gets a Bundle holding its position and two booleans under the keys "f"
 * and "l". "f" is true at position 0, "l" at the last position, and both are true when there is a
 * single profile.
 */
package com.meltevik.medirappel.adapter;

import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.view.ViewGroup;

import com.meltevik.medirappel.bdd.profil.ProfilBean;
import com.meltevik.medirappel.fragment.BaseFragment;
import com.meltevik.medirappel.fragment.home.HomeFragment;
import com.meltevik.medirappel.fragment.home.HomeProfilFragment;

import java.util.List;

public class MyPagerAdapter extends FragmentStatePagerAdapter {
	private final List fragments;

	private List<ProfilBean> mProfils;
	HomeFragment frgListener;

	public MyPagerAdapter(FragmentManager fm, List fragments, List profils,HomeFragment listener) {
		super(fm);
		this.fragments = fragments;
		this.mProfils = profils;
		frgListener = listener;
	}

	@Override
	public BaseFragment getItem(int position) {
		HomeProfilFragment frgProfil = null;
		// With three profiles the pages get (f, l) = (true, false), (false, false), (false, true);
		// with two, position 0 takes the first branch and position 1 the second.
		if (mProfils.size() == 1) {
			try {
				Bundle b = new Bundle();
				b.putBoolean("f", true);
				b.putBoolean("l", true);
				b.putInt("position", position);
				frgProfil = new HomeProfilFragment();
				frgProfil.setListenerFragment(frgListener);
				frgProfil.setArguments(b);

			} catch (Exception e) {
				e.printStackTrace();
			}
		} else {
			if (position == 0) {
				try {
					Bundle b = new Bundle();
					b.putBoolean("f", true);
					b.putBoolean("l", false);
					b.putInt("position", position);
					frgProfil = new HomeProfilFragment();
					frgProfil.setListenerFragment(frgListener);
					frgProfil.setArguments(b);
				} catch (Exception e) {
					e.printStackTrace();
				}

			} else if (position == mProfils.size() - 1) {
				try {
					Bundle b = new Bundle();
					b.putBoolean("f", false);
					b.putBoolean("l", true);
					b.putInt("position", position);
					frgProfil = new HomeProfilFragment();
					frgProfil.setListenerFragment(frgListener);
					frgProfil.setArguments(b);

				} catch (Exception e) {
					e.printStackTrace();
				}
			} else {
				try {
					Bundle b = new Bundle();
					b.putBoolean("f", false);
					b.putBoolean("l", false);
					b.putInt("position", position);
					frgProfil = new HomeProfilFragment();
					frgProfil.setListenerFragment(frgListener);
					frgProfil.setArguments(b);
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}
		// Null only if building the fragment threw, in which case the exception has been printed.
		return frgProfil;

	}

	@Override
	public int getCount() {
		// The page count equals the profile count, so an empty profile list gives no pages.
		return mProfils.size();
	}

	@Override
	public void destroyItem(ViewGroup container, int position, Object object) {
		super.destroyItem(container, position, object);
	}

	@Override
	public Object instantiateItem(ViewGroup container, int position) {
		return super.instantiateItem(container, position);
	}

}
