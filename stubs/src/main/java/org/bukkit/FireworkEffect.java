// Stands in for the Bukkit API: one effect of a firework, made with its builder.
package org.bukkit;

public class FireworkEffect {

	public enum Type {
		BALL, BALL_LARGE, STAR, BURST, CREEPER
	}

	private Type type;
	private Color color;
	private boolean flicker;
	private boolean trail;

	public static Builder builder() {
		return new Builder();
	}

	@Override
	public String toString() {
		return type + " " + color + " trail=" + trail + " flicker=" + flicker;
	}

	public static class Builder {

		private final FireworkEffect effect = new FireworkEffect();

		public Builder with(Type type) {
			effect.type = type;
			return this;
		}

		/**
		 * Keeps only the last colour, whereas Bukkit's builder adds each colour to a list.
		 */
		public Builder withColor(Color color) {
			effect.color = color;
			return this;
		}

		public Builder flicker(boolean flicker) {
			effect.flicker = flicker;
			return this;
		}

		public Builder trail(boolean trail) {
			effect.trail = trail;
			return this;
		}

		public FireworkEffect build() {
			return effect;
		}
	}
}
