/*
 * Holds a button's label, its type and an optional callback for QuickAlert. The constructors
 * without a type default to NEUTRAL.
 */
package com.meltevik.medirappel.utils;

public class QuickAlertButton {

	/**
	 * Selects which of the dialog's positive, negative or neutral slots the button fills.
	 */
	public enum TypeButton {
		NEUTRAL, NEGATIVE, POSITIVE
	}

	private TypeButton type;

	/**
	 * May be null, in which case a click only closes the dialog.
	 */
	private OnQuickAlertButtonSelected onQuickAlertButtonSelected;

	private String name;

	public QuickAlertButton(TypeButton typeButton, String name,
			OnQuickAlertButtonSelected onQuickAlertButtonSelected) {
		type = typeButton;
		this.onQuickAlertButtonSelected = onQuickAlertButtonSelected;
		this.name = name;
	}

	public QuickAlertButton(String name,
			OnQuickAlertButtonSelected onQuickAlertButtonSelected) {
		type = TypeButton.NEUTRAL;
		this.onQuickAlertButtonSelected = onQuickAlertButtonSelected;
		this.name = name;
	}

	/**
	 * A plain neutral button with no callback, as used by QuickAlert.createNeutralMessage.
	 */
	public QuickAlertButton(String name) {
		type = TypeButton.NEUTRAL;
		onQuickAlertButtonSelected = null;
		this.name = name;
	}

	public TypeButton getType() {
		return type;
	}

	public void setType(TypeButton type) {
		this.type = type;
	}

	public OnQuickAlertButtonSelected getOnQuickAlertButtonSelected() {
		return onQuickAlertButtonSelected;
	}

	public void setOnQuickAlertButtonSelected(
			OnQuickAlertButtonSelected onQuickAlertButtonSelected) {
		this.onQuickAlertButtonSelected = onQuickAlertButtonSelected;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	/**
	 * Does nothing when no callback is set.
	 */
	public void executeListener() {
		if (onQuickAlertButtonSelected != null) {
			onQuickAlertButtonSelected.buttonSelected();
		}
	}

	public interface OnQuickAlertButtonSelected {
		public void buttonSelected();
	}

}
