import static org.junit.Assert.*;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.Robot;
import java.awt.Toolkit;
import java.awt.event.InputEvent;
import java.io.File;
import java.util.concurrent.TimeUnit;

import org.junit.Before;
import org.junit.Test;

import processing.core.PApplet;

/**
 * Drives the sketch as its window does, with no animation thread: setup(), draw() and the mouse
 * handlers, on the software P2D graphics that size() asks for. Positions are sketch pixels, as in
 * shared/JOBS.md.
 */
public class PCA_TwoTest {

  PCA_Two p;

  @Before
  public void start() {

    p = new PCA_Two();

    p.g = p.createGraphics(853, 533, PApplet.P2D);
    p.g.beginDraw();

    p.setup();
    p.draw();  // the first frame seeds the lattice

  }

  void click(int x, int y) {

    p.mouseX = x; p.mouseY = y;

    p.mousePressed();

  }

  // Presses the slider handle and drags it, a pixel at a time, to x along the bar at y 488.
  void drag_to(int x) {

    p.mouseY = 488;

    for (int mx = 279 + p.Slidey.xpos; mx != x; ) {

      mx += Integer.signum(x - mx);
      p.mouseX = mx;
      p.mouseDragged();
    }
  }

  // As many frames as one update takes: exactly one update while running, none while paused.
  void update() {

    for (int i = 0; i < p.update_ratio; i++) p.draw();

  }

  int[][] copy(int[][] cells) {

    int[][] c = new int[cells.length][];

    for (int x = 0; x < cells.length; x++) c[x] = cells[x].clone();

    return c;
  }

  // Majority colour of N around each cell, read on the periodic lattice: the update when lambda = nu = 0.
  int[][] majority(int[][] old) {

    int w = old.length, h = old[0].length;
    int[][] next = new int[w][h];

    for (int x = 0; x < w; x++) {
      for (int y = 0; y < h; y++) {

        int red = 0;

        for (int n = 0; n < p.N; n++) red += old[Math.floorMod(x + p.neighbours_x[n], w)][Math.floorMod(y + p.neighbours_y[n], h)];

        next[x][y] = 2*red > p.N ? 1 : 0;
      }
    }

    return next;
  }

  // Evolves the lattice once from the given state and returns the new one.
  int[][] evolve_from(int[][] old) {

    p.S.network = copy(old);
    p.S.evolve();

    return copy(p.S.network);
  }

  @Test
  public void start_seeds_a_40_by_40_lattice_half_red_and_places_set_run_exit() {

    assertEquals(40, p.S.x);
    assertEquals(40, p.S.y);
    assertEquals(0.5, p.redav, 0.1);

    PCA_Two.RoundButton[] round_buttons = {p.RBinit, p.RBrun, p.RBexit};

    for (int i = 0; i < 3; i++) {

      assertEquals(800, round_buttons[i].x);
      assertEquals(133*(i+1), round_buttons[i].y);
    }
  }

  @Test
  public void run_applies_the_majority_of_n_to_all_cells_and_pause_stops_it() {

    p.lambda = 0; p.nu = 0;
    int[][] old = copy(p.S.network);

    click(800, 266);
    update();

    assertArrayEquals(majority(old), p.S.network);

    click(800, 266);
    old = copy(p.S.network);
    update();

    assertFalse(p.ready_to_run);
    assertArrayEquals(old, p.S.network);
  }

  @Test
  public void set_stops_the_evolution_and_reseeds() {

    click(800, 266);
    int[][] old = copy(p.S.network);

    click(800, 133);
    p.draw();

    assertFalse(p.ready_to_run);
    assertFalse(java.util.Arrays.deepEquals(old, p.S.network));
  }

  @Test
  public void exit_ends_the_program() throws Exception {

    String class_path = new File(PCA_Two.class.getProtectionDomain().getCodeSource().getLocation().toURI())
      + File.pathSeparator + new File(PApplet.class.getProtectionDomain().getCodeSource().getLocation().toURI());

    Process program = new ProcessBuilder(System.getProperty("java.home") + "/bin/java", "-cp", class_path, "PCA_Two")
      .start();

    // The frame is centred on the screen; Exit is the red round button at (800, 399) of the sketch,
    // clicked above its label.
    Dimension screen = Toolkit.getDefaultToolkit().getScreenSize();
    int x = (screen.width - 853)/2 + 800, y = (screen.height - 533)/2 + 380;
    Robot robot = new Robot();

    for (int i = 0; i < 300 && !robot.getPixelColor(x, y).equals(Color.RED); i++) Thread.sleep(100);

    robot.mouseMove(x, y);
    robot.mousePress(InputEvent.BUTTON1_DOWN_MASK);
    robot.mouseRelease(InputEvent.BUTTON1_DOWN_MASK);

    boolean ended = program.waitFor(30, TimeUnit.SECONDS);

    program.destroyForcibly();

    assertTrue(ended);
    assertEquals(0, program.exitValue());
  }

  @Test
  public void initial_weight_on_red_reseeds_with_the_slider_value() {

    int[] bar_ends = {279, 679};

    for (int end = 0; end < 2; end++) {

      click(100, 80);
      drag_to(bar_ends[end]);
      click(100, 80);

      assertEquals(end, p.rho_0, 0);
      assertTrue(p.initialised);

      p.draw();

      assertEquals(end, p.redav, 0);
    }
  }

  @Test
  public void lambda_and_nu_take_the_slider_value() {

    click(100, 200);
    drag_to(679);
    click(100, 200);

    assertEquals(1, p.lambda, 0);

    click(100, 240);
    drag_to(379);
    click(100, 240);

    assertEquals(0.25f, p.nu, 0);
    assertEquals(1, p.lambda, 0);
  }

  @Test
  public void frame_rate_sets_the_updates_per_second_and_the_frames_between_them() {

    click(100, 320);
    drag_to(378);
    click(100, 320);

    assertEquals(25, p.update_frequency);
    assertEquals(2, p.update_ratio);

    click(100, 200);
    drag_to(679);
    click(100, 320);  // the frame-rate button, while lambda's slider is open, is passed over

    assertEquals(25, p.update_frequency);
    assertTrue(p.slider_mode);

    click(100, 200);

    assertEquals(1, p.lambda, 0);
  }

  @Test
  public void network_size_sets_width_then_height_then_applies_both() {

    click(100, 200);
    click(100, 450);  // passed over while lambda's slider is open
    click(100, 200);

    assertEquals(40, p.w);

    click(100, 450);
    drag_to(679);
    click(100, 450);

    assertEquals(40, p.w);

    drag_to(396);
    click(100, 450);

    assertEquals(100, p.S.x);
    assertEquals(30, p.S.y);
    assertEquals(5, p.scx);
    assertEquals(17, p.scy);
    assertEquals(11, p.height_diff);
    assertTrue(p.initialised);
    assertFalse(p.slider_mode);
  }

  @Test
  public void change_neighbourhood_turns_the_red_cells_into_offsets_from_the_centre() {

    click(100, 120);

    click(479, 266);  // the centre cell (3,3)
    click(555, 190);  // cell (4,2), one east and one north
    click(251, 494);  // cell (0,6)

    click(100, 120);

    assertEquals(3, p.N);
    assertArrayEquals(new int[] {-3, 0, 1}, java.util.Arrays.copyOf(p.neighbours_x, 3));
    assertArrayEquals(new int[] {3, 0, -1}, java.util.Arrays.copyOf(p.neighbours_y, 3));
    assertTrue(p.initialised);
    assertFalse(p.neighbourhood_mode);
  }

  @Test
  public void tie_button_cycles_random_inertia_on_inertia_off() {

    boolean[][] states = {{false, true}, {false, false}, {true, true}};  // tie_random, inertia

    for (boolean[] state : states) {

      click(100, 160);

      assertEquals(state[0], p.tie_random);
      assertEquals(state[1], p.inertia);
    }
  }

  @Test
  public void evolution_on_click_makes_one_update_for_each_press_of_run() {

    click(100, 365);
    p.lambda = 0; p.nu = 0;
    int[][] old = copy(p.S.network);

    click(800, 266);
    update();
    update();

    assertFalse(p.ready_to_run);
    assertArrayEquals(majority(old), p.S.network);
  }

  @Test
  public void every_other_iteration_runs_two_steps_for_each_update() {

    click(100, 405);
    p.lambda = 0; p.nu = 0;
    int[][] old = copy(p.S.network);

    click(800, 266);
    update();

    assertArrayEquals(majority(majority(old)), p.S.network);
  }

  @Test
  public void about_shows_and_hides_the_text() {

    click(100, 490);

    assertTrue(p.about_mode);

    click(100, 490);

    assertFalse(p.about_mode);
  }

  @Test
  public void a_click_on_the_lattice_restarts_from_a_new_seed() {

    click(800, 266);
    int[][] old = copy(p.S.network);

    click(400, 300);
    p.draw();

    assertTrue(p.ready_to_run);
    assertFalse(java.util.Arrays.deepEquals(old, p.S.network));
  }

  @Test
  public void lambda_acts_on_red_cells_and_nu_on_white_ones_on_a_wrapped_lattice() {

    // A 5 x 3 lattice, so that a mix-up of width and height in the wrap shows.
    p.w = 5; p.h = 3;
    p.S = p.new Network(5, 3);
    p.S.seed();

    float[][] lambda_nu = {{1, 1}, {1, 0}, {0, 1}};

    for (float[] values : lambda_nu) {

      p.lambda = values[0]; p.nu = values[1];
      int[][] old = copy(p.S.network);
      int[][] major = majority(old);
      int[][] next = evolve_from(old);

      // With probability 1 the cell takes the colour opposite to the majority.
      for (int x = 0; x < 5; x++) {
        for (int y = 0; y < 3; y++) assertEquals(values[1 - old[x][y]] == 1 ? 1 - major[x][y] : major[x][y], next[x][y]);
      }
    }
  }

  @Test
  public void a_tie_follows_the_tie_rule() {

    // N is Self and East, so a cell is tied wherever it differs from its east neighbour.
    p.neighbours_x[1] = 1; p.neighbours_y[1] = 0; p.N = 2;
    p.lambda = 0; p.nu = 0;
    int[][] old = copy(p.S.network);

    p.tie_random = false; p.inertia = true;

    assertArrayEquals(old, evolve_from(old));  // Inertia ON keeps the own colour

    p.inertia = false;
    int[][] off = evolve_from(old);
    p.tie_random = true;
    int[][] random = evolve_from(old);
    int kept = 0, flipped = 0;

    for (int x = 0; x < 40; x++) {
      for (int y = 0; y < 40; y++) {

        boolean tie = old[x][y] != old[(x+1) % 40][y];

        assertEquals(tie ? 1 - old[x][y] : old[x][y], off[x][y]);  // Inertia OFF takes the other colour

        if (tie && random[x][y] == old[x][y]) kept++;
        if (tie && random[x][y] != old[x][y]) flipped++;
      }
    }

    assertTrue(kept > 0 && flipped > 0);  // a random tie goes either way
  }

  @Test
  public void harmless_mistakes_change_nothing() {

    click(100, 320);
    int xpos = p.Slidey.xpos;

    p.mouseX = 279 + xpos + 60; p.mouseY = 488;  // a drag away from the handle
    p.mouseDragged();

    assertEquals(xpos, p.Slidey.xpos);

    drag_to(279);
    p.mouseX = 270;  // beyond the end of the bar
    p.mouseDragged();

    assertEquals(1, p.Slidey.return_value(), 0);

    click(400, 300);

    assertFalse(p.initialised);  // a slider is open

    click(100, 320);
    click(100, 490);
    click(400, 300);

    assertFalse(p.initialised);  // About is open

    click(100, 490);
    click(100, 120);
    click(479, 266);
    click(479, 266);
    click(100, 120);

    assertEquals(0, p.N);
  }
}
