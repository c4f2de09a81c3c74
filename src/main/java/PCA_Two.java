/*
 * Runs an interactive Processing sketch of a two-colour probabilistic cellular automaton on a
 * wrapping grid. The layout puts a button panel on the left, the grid in the middle and three
 * round buttons on the right. setup lays out every control from the scaled screen size and builds
 * the main Network S and the 7x7 neighbourhood editor nNet. draw repaints the grid each frame,
 * seeds it when initialised is set, and calls evolve once every update_ratio frames while
 * ready_to_run holds. mousePressed turns clicks into flag and parameter changes; a parameter
 * slider opens on one click of its button and applies its value on the next, while mouseDragged
 * moves the open slider's handle.
 */
import processing.core.PApplet;
import processing.core.PFont;

/**
 * Holds all sketch state as fields, because Network, Slider and the button classes read shift,
 * appw, apph, the fonts and the rule parameters directly instead of receiving them.
 */
public class PCA_Two extends PApplet {



// SET SCREEN SIZE RATIO HERE: 

float screen_scale_ratio = 1/1.50f;   // 1.0 for actual screen size, 2/3 for smaller

/**
 * Share of the screen width given to the grid; with sw of 853 this is 533.125 pixels, divided
 * among w columns to get scx.
 */
float width_as_fraction = 5/8.00f;  // reduce width by this much
/**
 * Side of the neighbourhood editor; set_neighbours treats (neighbourhood_size-1)/2 as the centre,
 * so with 7 the cell at (3,3) becomes offset (0,0).
 */
int neighbourhood_size = 7;  // must be ODD
/**
 * Vertical offset that centres the grid: with apph 533, scy 13 and h 40 it is floor(13/2) = 6.
 * draw sets it to 0 in neighbourhood mode so the editor lines up with select_square's row maths.
 */
int height_diff;
 
/**
 * Refreshed by both seed and evolve; redav divides it by w*h.
 */
int redtot;  // for counting red cells (weight on red is redtot/no. of cells)
double redav;

int number_RB;
RoundButton RBrun;
RoundButton RBexit;
RoundButton RBinit;
float diameter;

RectButton B_display_frequency;
RectButton B_framerate;
RectButton B_framerate_changed;
RectButton B_evolution_on_click;
RectButton B_change_neighbourhood;
RectButton B_set_network_size;
RectButton B_lambda;
RectButton B_nu;
RectButton B_inertia;
RectButton B_random; 
RectButton B_initial_weight_on_red;

RectButton_text B_appl_namebox, B_visuals, B_about;

/**
 * Slidey points at whichever slider is open; mousePressed compares it with each slider to decide
 * which button may close it.
 */
Slider S_evolution_frequency, S_set_network_width, S_set_network_height, S_initial_weight_on_red, S_lambda, S_nu, Slidey;

boolean RBrunover, RBexitover, RBinitover, B_display_frequencyover;
boolean B_framerateover, B_framerate_changedover;
/**
 * initialised asks draw to reseed S on its next frame; ready_to_run lets draw evolve S.
 */
boolean ready_to_run, initialised, change_framerate, framerate_changed, evolution_on_click, mouse_clicked;
/**
 * When false, each due step runs evolve twice, so only every other generation is shown.
 */
boolean single_iteration;
boolean neighbourhood_mode, slider_mode, setting_width, setting_height, about_mode;
/**
 * tie_random and inertia together encode the three tie rules cycled by the B_inertia button.
 */
boolean tie_random, inertia, b_appl_namebox, b_visuals, b_about;

PFont font, buttons, font_slider;

/**
 * update_ratio is the number of frames per evolution step: 50 fps at 10 updates per second gives
 * 5. frameratecount counts frames since the last step.
 */
int myFrameRate, update_frequency, update_ratio, frameratecount;

/**
 * With a ratio of 1/1.5 these are round(533.33) = 533 and round(853.33) = 853.
 */
int sh = round(800*screen_scale_ratio), sw = round(1280*screen_scale_ratio);  // screen height and width
/**
 * shift is the left edge of the grid area, scx and scy the cell size of S, and scnx and scny the
 * cell size of the neighbourhood editor.
 */
int shift, w, h, sc, appw, apph, scx, scy, scnx, scny;
int temp_w, temp_scx;  // width and cell width held while the height is being set

float lambda, nu, rho_0, rand;

// UPDATE RULE PARAMETERS

int N = 3; 
/**
 * evolve reads the first N entries, and set_neighbours rewrites them; 100 slots cover the 49 cells
 * of a 7x7 editor.
 */
int[] neighbours_x, neighbours_y;  // offsets of the cells in the neighbourhood
/**
 * largex and largey are the pixel extent of the editor grid, which is also the area draw clears
 * each frame.
 */
int largex, largey, ndistx, ndisty;


String text_about;
 
/**
 * S is the evolving grid; nNet is the editor whose red cells define the neighbourhood.
 */
Network S, nNet;

int b_n_x, b_n_y, b_n_w, b_n_h; // parameters for the done button in neighbourhood mode

int B_about_x, B_about_y, B_about_width, B_about_height;

/**
 * Computes the layout from sw and sh, creates every control and both networks, and sets the flags.
 * draw relies on S existing and on initialised being true, so the first frame seeds the grid.
 */
public void setup() { 

  neighbours_x = new int[100];

  neighbours_y = new int[100];

/*
Default neighbourhood is Self, North and East.
Central site has index 0.
*/

  neighbours_x[0] = 0; neighbours_y[0] = 0;
  // Offsets follow screen direction: y grows downward, so (0,-1) is North and (1,0) is East.
  neighbours_x[1] = 0; neighbours_y[1] = -1;
  neighbours_x[2] = 1; neighbours_y[2] = 0;

  rho_0 = 0.5f;
  lambda = 0.5f;
  nu = 0.5f;

  w = 40; h = 40;


  setting_width = true;  // these are flags for which dimension is being set
  setting_height = false;
  
  // Cell size for S: floor(533.125/40) = 13, and 533/40 = 13 by integer division, so the default
  // grid spans 520 x 520 pixels.
  scx = floor((sw*width_as_fraction) / w); scy = floor(sh / h);
    

  appw = sw;  apph = sh;  // define application width and height

  // Editor cells: floor(533.125/7) = 76 and floor(533/7) = 76, which makes largex and largey 532.
  scnx = floor(sw*width_as_fraction / neighbourhood_size);
  scny = floor((float) sh / neighbourhood_size);

  largex = ceil(scnx*neighbourhood_size);
  largey = ceil(scny*neighbourhood_size);

  height_diff = floor((float) (apph-scy*h)/2);

  myFrameRate = 50; frameRate(myFrameRate);

  update_frequency = 10; // how often to update per second
  // For any slider frequency from 1 to 100 this ratio is at least 1. Above 50 it stays 1, so steps
  // never outpace the frame rate.
  update_ratio = round((float) myFrameRate / update_frequency);

  frameratecount = 0;

  background(0);
  textAlign(CENTER,CENTER);
  
  font = loadFont("ChaparralPro-Regular-14.vlw");  // set some default fonts to load at different sizes
  font_slider = loadFont("KozGoPro-Medium-14.vlw");
  buttons = loadFont("BookAntiqua-10.vlw");
  textFont(font, 20);
  textMode(SCREEN);

  size(appw,apph,P2D);

 
  // The grid starts a quarter of the way across: round(213.25) = 213.
  shift = round(0.25f*appw);
  // The right eighth holds the round buttons: the area starts at 746, the diameter is round(107/2)
  // = 54, and the centre x is 800.
  int button_area_x = round(0.875f*appw);

  float button_d = round((appw-button_area_x) / 2.0f);  
  int button_cx = button_area_x + (int) button_d;

  number_RB = 3;
  
  // Spaces the three round buttons evenly down the height: round(533/4) = 133, giving centres at
  // 133, 266 and 399.
  int button_gap = round(apph / (float) (number_RB+1));

  RBinit = new RoundButton(button_cx, button_gap, button_d); 
  RBinit.settext("Reset", "Set", !ready_to_run);
  RBrun = new RoundButton(button_cx, button_gap*2, button_d); 
  RBrun.settext("Pause", "Run", !ready_to_run);
  RBexit = new RoundButton(button_cx, button_gap*3, button_d); 
  RBexit.settext("Exit", "Exit", false);

/**********************************************************/
/*                                                        */
/*    rectmode(CORNER) is default for drawing rectangle   */
/*                                                        */
/**********************************************************/


/**********************************************************/
/*                                                        */
/*          LAYOUT OF THE RECTANGULAR BUTTONS             */
/*                                                        */
/**********************************************************/

  int block_w = round(round(0.25f*appw) / 2.00f);
  // Left panel column: block_w = round(213/2) = 107, block_x = 54 centres it in the 213-pixel
  // panel, block_h = round(33.31) = 33, and the first row starts at y 66.
  int block_x = round(block_w / 2.00f);
  int block_h = round(apph*0.125f * 0.50f);
  int block_y = round(block_h*2.00f);
 
/**********************************************************/
/*                                                        */
/*                  THE APPLICATION NAME BOX              */
/*                                                        */
/**********************************************************/
 
  int name_x = block_x;           // makes application name rectangular box
  int name_w = block_w;

  int name_h = round(0.75f*block_h * 2.00f);
  // name_y = round(8.25) = 8 also serves as the gap between rows, so each row below sits
  // block_h+name_y = 41 pixels further down.
  int name_y = round(0.125f*block_h * 2.00f);

  fill(255,0,0);
  text("Toom's PCA", name_x, name_y, name_w, name_h);
  textFont(font,10);

  B_appl_namebox = new RectButton_text(name_x, name_y, name_w, name_h); 

/**********************************************************/
/*                                                        */
/*    Adding a button to set initial weight on red        */
/*                                                        */
/**********************************************************/

  B_initial_weight_on_red = new RectButton(block_x, block_y, block_w, block_h);

  // b_n_* copy this button's box so draw can paint a DONE button over it in neighbourhood mode.
  B_change_neighbourhood = new RectButton(block_x, block_y+block_h+name_y, block_w, block_h);     // neighbourhood button
  b_n_x = block_x; b_n_y = block_y+block_h+name_y; b_n_w = block_w; b_n_h = block_h;
  
  B_inertia = new RectButton(block_x, block_y+2*(block_h+name_y), block_w, block_h);
  // B_random shares B_inertia's box, and draw paints it over B_inertia only while tie_random is
  // set; clicks on that spot are handled through B_inertia.over.
  B_random = new RectButton(block_x, block_y+2*(block_h+name_y), block_w, block_h);

  B_lambda = new RectButton(block_x, block_y+3*(block_h+name_y), block_w, block_h);
  
  B_nu = new RectButton(block_x, block_y+4*(block_h+name_y), block_w, block_h);
   
  B_visuals = new RectButton_text(block_x, block_y+round(5*(block_h+name_y)), block_w, block_h);

  B_framerate = new RectButton(block_x, block_y+round(6*(block_h+name_y)), block_w, block_h);

  B_evolution_on_click = new RectButton(block_x, block_y+round(7*(block_h+name_y)), block_w, block_h);

   B_display_frequency = new RectButton(block_x, block_y+round(8*(block_h+name_y)), block_w, block_h);

  B_set_network_size = new RectButton(block_x, block_y+round(9*(block_h+name_y)), block_w, block_h);

/**********************************************************/
/*                                                        */
/*     ABOUT BOX                                          */
/*                                                        */
/**********************************************************/
 
  B_about_x = block_x; B_about_y = block_y + 10*(block_h+name_y); // set button dimensions and location for 'About'
  B_about_width = block_w; B_about_height = block_h;


  B_about = new RectButton_text(B_about_x, B_about_y, B_about_width, B_about_height); 

  text_about = "  This application shows the evolution of a periodic lattice of (width x height) squares that can be one of two colours. Updates are carried out simultaneously. The update rule for any square depends only on parameter lambda  if it is red, and on nu if white; and on the average colour of neighbourhood N at the time of update.  Colour is changed to the latter with a probability (1 - (lambda or nu)), and to the opposite (complement) with probability  lambda or nu. If the neighbourhood does not have a clear preference then the default is for the square in question to become either red or white with  equal probability. This setting can be changed by triggering the 'Inertia' button. If Inertia is ON, the square stays the same with probability (1 - (lambda or nu)); and changes otherwise. if OFF, exactly the reverse. The default N, which would at first Not appear on the zoomed in 'Change Neighbourhood' screen, is Self, North and East. No special rule is set for empty N. When changing N inclusion of Self is not automatically assumed, so would need to select the centre square. Clicking anywhere in the window (apart from the buttons) while the PCA is evolving restarts the process from a reset initial condition, while using the 'Set/Reset' button stops it as well. Parameters etc. are updated on clicks of respective 'DONE' buttons. Click 'About' once more to get rid of this screen."; 

/**********************************************************/
/*                                                        */
/* THESE ARE THE SLIDERS                                  */
/*                                                        */
/**********************************************************/

  S_evolution_frequency = new Slider(1.0f, 100.0f, 100.0f,
    "Set Frequency of Evolution", update_frequency, B_framerate);

  // Each slider copies its button's box so its DONE label lands on that button. range is the
  // number of steps, so 1 to 100 in 100 steps moves by 1, and 0 to 1 in 101 steps moves by 0.01.
  S_set_network_width = new Slider(1.0f, 100.0f, 100.0f,
    "Set Network Width", w, B_set_network_size);

  // The width and height sliders share B_set_network_size; mousePressed shows them one after the
  // other.
  S_set_network_height = new Slider(1.0f, 100.0f, 100.0f,
    "Set Network Height", h, B_set_network_size);

  S_initial_weight_on_red = new Slider(0.0f, 1.0f, 101.0f,
    "Set Initial Weight on Red", rho_0, B_initial_weight_on_red);

  S_lambda = new Slider(0.0f, 1.0f, 101.0f,
    "Set Lambda", lambda, B_lambda);
 
  S_nu = new Slider(0.0f, 1.0f, 101.0f,
    "Set Nu", nu, B_nu);


  RBrunover = false;
  RBexitover = false;
  RBinitover = false;
  B_display_frequencyover = false; 
  ready_to_run = false;
  // Makes the first draw call seed S.
  initialised = true;
  change_framerate = false;
  single_iteration = true;
  framerate_changed = false;
  evolution_on_click = false;
  mouse_clicked = false;
  neighbourhood_mode = false;
  slider_mode = false;
  about_mode = false;
  // Default tie rule: a random colour, with inertia true as the first of the three states.
  tie_random = true;
  inertia = true;
  b_appl_namebox = true;
  b_visuals = true;
  b_about = true;
   
  rectMode(CORNER);

  // The editor starts all white, so the default neighbourhood set above stays in force until its
  // DONE button is clicked.
  nNet = new Network(neighbourhood_size,neighbourhood_size);
  nNet.white(); 
    
    
  // A new Network has zeros in both arrays; draw seeds it on the first frame.
  S = new Network(w,h); 
  
  print("THIS IS NOT A TEST! ");
  print(screen.height+" "+screen.width);

}

/**
 * Called each frame. It clears the grid area, reseeds if asked, paints S and runs a step when one
 * is due. It then repaints every button label and any open slider, editor or About box on top.
 */
public void draw() {

  frameratecount += 1;

  fill(0); 
  // Clears with black first, so a smaller grid or the 532-pixel editor leaves no stale cells
  // behind.
  rect(shift,0,largex,largey);

  
  if (initialised) {
    
    // Reseeds using the current rho_0 and grid size; the flag is then cleared so this runs once
    // per request.
    S.seed(); 
    
    initialised = false;

  }

  S.display(scx, scy);

  if (ready_to_run) {

/*******************************************************************************/
/******************              EVOLUTION STEP                 ****************/
/*******************************************************************************/
  
    if (frameratecount >= update_ratio) {

      // The extra step when single_iteration is off means two generations pass between displays.
      if (single_iteration == false) S.evolve(); 
      S.evolve(); 
      
      frameratecount = 0;
      
      // In click mode one step is taken, then the run stops until RUN is clicked again.
      if (evolution_on_click) ready_to_run = false;

    }

  }

  textFont(buttons, 10);

  B_display_frequency.settext("Displays every iteration",
  "Displays every other iteration", single_iteration);
    
  B_evolution_on_click.settext("Evolution on Click (use RUN)",
  "Automatic Evolution", evolution_on_click);
   
  /**********************************************************/
  /*                                                        */
  /*     CHANGES NEIGHOURHOOD BUTTON TO DONE BUTTON         */
  /*                                                        */
  /**********************************************************/
   
  B_change_neighbourhood.settext("DONE",
  "Change Neighbourhood", neighbourhood_mode);

  // Passing over() as the state shows the prompt while hovering and the current value otherwise.
  B_framerate.settext("Set Frame Rate",
    "Frame rate " + update_frequency, B_framerate.over());

  B_set_network_size.settext("Set Network Size", "Network size is \n" + w + " x " + h, B_set_network_size.over());

  B_inertia.settext("Inertia ON", "Inertia OFF", inertia);
 
  B_initial_weight_on_red.settext("Set Initial Weight on Red", "Initial Weight \n on Red is " + rho_0, B_initial_weight_on_red.over());
    
  B_lambda.settext("Set Lambda", "Lambda is " + lambda, B_lambda.over());

  B_nu.settext("Set Nu", "Nu is " + nu, B_nu.over());


  textFont(font, 14);
  // The round buttons turn green with Reset/Pause while running, and red with Set/Run when
  // stopped.
  RBinit.settext("Reset", "Set", ready_to_run); 
  RBrun.settext("Pause", "Run", ready_to_run); 
  RBexit.settext("End of Run", "Exit", RBexitover);

  textFont(font, 16);
  B_appl_namebox.settext("Toom's PCA", "Toom's PCA", b_appl_namebox);
  B_visuals.settext("Visuals", "Visuals", b_visuals);
  B_about.settext("About", "About", b_about);
  textFont(font, 10);

  // slider_mode only becomes true in the same click that assigns Slidey, so Slidey is set here.
  if (slider_mode) {
    
    Slidey.display();

  }
   
  if (neighbourhood_mode) {

    // The editor is drawn from the top, matching select_square, which takes rows as mouseY/scny
    // with no offset.
    height_diff = 0;

    nNet.display(scnx, scny);

    fill(0);

    // Crosses cell (3,3), the centre of the 7x7 editor, to mark Self.
    line(shift+3*scnx,3*scny,shift+4*scnx,4*scny);
    line(shift+4*scnx,3*scny,shift+3*scnx,4*scny);

    stroke(255);
    fill(0);

    rect(b_n_x, b_n_y, b_n_w, b_n_h); // draw the done button

    fill(255,0,0);

    textFont(buttons, 10);
    text("DONE",b_n_x + round(0.125f*b_n_w), b_n_y + round(0.125f*b_n_h), round(0.75f*b_n_w), round(0.85f*b_n_h));

    stroke(0);
    
   
  }
  
  if (about_mode) {
    
    stroke(0);
    fill(255);

    // At the default sizes the About box starts at x 213 + 53 = 266 and y 66, and is 426 wide by
    // 399 tall.
    rect(shift+appw*5/80,apph/8,appw/2,apph*3/4);
    fill(0);
    textFont(font, 14);
    text(text_about, shift+appw*5/80, apph/8, appw/2, apph*3/4);

    textFont(font, 10);
  
  }


  // This label sits on B_inertia's box, so it replaces the Inertia label while ties are random.
  if (tie_random) {
    textFont(buttons, 10);
    B_random.settext("Change from default", "Tie: random \n (default) ", B_random.over());
    textFont(font, 10);
  }


 }

 
      
/**
 * A grid of 0 (white) and 1 (red) cells in network, plus sum. evolve uses sum first to add up
 * neighbour states, then to hold each cell's next state before copying it back.
 */
class Network {

  int x, y;
  int network[][], sum[][];

  /**
   * Java zero-fills both arrays, so a new network is all white with sum cleared.
   */
  Network(int x, int y) {

    this.x = x;
    this.y = y;

    network = new int [this.x][this.y];
    sum = new int[x][y];
  }

  public void white() {  // fill with white cells = 0


    for (int cx = 0; cx < x; cx++) {   
      for (int cy = 0; cy < y; cy++) {

        network[cx][cy] = 0;
      }
    }
  }  
  
  /**
   * Maps a click in the editor to a cell and toggles it between 0 and 1. mousePressed only calls
   * this for points inside the 532-pixel editor, so col and row fall in 0 to 6.
   */
  public void select_square(int mouse_x, int mouse_y) {  // switch colour

    int col = floor((mouse_x-shift)/(float) scnx);
    int row = floor(mouse_y/(float) scny);

    network[col][row] = (network[col][row]+1) % 2;

  }

  /**
   * Writes the offset of every red editor cell, relative to the centre, into neighbours_x/y and
   * returns how many there are; that count becomes N. Cells are taken column by column, so if only
   * the centre and the cell above it are red, (3,2) comes first as (0,-1) and (3,3) second as
   * (0,0). With nothing red it returns 0.
   */
  public int set_neighbours() {   // this function assumes box is odd

    int count = 0; 

    for (int cx = 0; cx < neighbourhood_size; cx++) {   
      for (int cy = 0; cy < neighbourhood_size; cy++) {

        if (network[cx][cy] == 1) {

          neighbours_x[count] = cx - (neighbourhood_size-1)/2;
          neighbours_y[count] = cy - (neighbourhood_size-1)/2;

          count += 1;

        }
      }
    }

    return count;

  }


 /**
  * Makes each cell red with probability rho_0. random(1) falls in [0,1), so rho_0 of 0 gives all
  * white and 1 gives all red. It also clears sum, which evolve expects to start at zero.
  */
 public void seed() {

/*******************************************************************************/
/******************              SEED FUNCTION                  ****************/
/******************      INITIALISES NETWORK STATE             *****************/
/*******************************************************************************/
    
    redtot = 0;

    for (int cx = 0; cx < x; cx++) {
      for (int cy = 0; cy < y; cy++) {

        rand = random(1);
       
        if (rand >= rho_0) network[cx][cy] = 0; // if rand is bigger than rho_0, square is WHITE, otherwise RED
        else network[cx][cy] = 1;
       
        sum[cx][cy] = 0; 
        
        redtot += network[cx][cy];

      }
    }
    
    redav = (double) redtot/(w*h);

   
  }


  /**
   * Synchronous update: the first pass reads only network and writes each cell's next state into
   * sum, and the second pass copies sum back. No cell therefore sees a neighbour's new state
   * within a step.
   */
  public void evolve() {
    
    redtot = 0;

    for (int cx = 0; cx < x; cx++) {
      for (int cy = 0; cy < y; cy++) {

        // Neighbours wrap round the edges through xcor and ycor, so the lattice is a torus.
        for (int n = 0; n < N; n++) {

          int dx = neighbours_x[n];
          int dy = neighbours_y[n];


          // sum must be zero on entry, which seed, the second pass below and a new Network all
          // ensure.
          sum[cx][cy] += network[xcor(cx+dx)][ycor(cy+dy)];
        }

        // Fraction of red among the N neighbours: 2 red of 3 gives 0.667, which rounds to a red
        // majority.
        float average = (float) sum[cx][cy] / N;

        // The probability of following the majority (or, on a tie with
        // inertia, of keeping the cell's own colour). The complement, nu for white or lambda for
        // red, is the chance of taking the opposite colour.
        float follow_prob = 1 - nu;

        // lambda applies to red cells (state 1), nu to white cells (state 0)

        if (network[cx][cy] == 1) follow_prob = 1 - lambda;
 
        // An exact half is only possible when N is even, for example 2 red of 4.
        if (average != 0.5f) {

          // For a red cell with lambda 0.2, follow_prob is 0.8: the cell takes the majority colour
          // when random(1) < 0.8 and the opposite colour otherwise.
          if (random(1) < follow_prob ) {
         
            sum[cx][cy] = round(average);
       
          } 
          
          else sum[cx][cy] = (round(average)+1) % 2;
        }

        else {

          /*******************************************************************************/
          /******************   CHOICE SECTION FOR IN CASE OF TIE     ********************/
          /*******************************************************************************/


          if (tie_random) {
            
            rand = random(1);

            if (rand < 0.5f) sum[cx][cy] = 0;
            else sum[cx][cy] = 1;
        
          }

          else {
            // With inertia the cell keeps its own colour with probability follow_prob; without it,
            // it switches with that probability.
            if (inertia) {
              rand = random(1);
              if (rand < follow_prob) sum[cx][cy] = network[cx][cy];
              else sum[cx][cy] = (network[cx][cy]+1) % 2;
            }
         
            else {
              rand = random(1);
              if (rand < follow_prob) sum[cx][cy] = (network[cx][cy]+1) % 2;
              else sum[cx][cy] = network[cx][cy]; 
            }
          }
        }               
      } 
    }
    
    // The second pass commits the new states, zeroes sum for the next step and recounts red cells.
    for (int cx = 0; cx < x; cx++) {
      for (int cy = 0; cy < y; cy++) {

        network[cx][cy] = sum[cx][cy];
        sum[cx][cy]= 0;
        redtot += network[cx][cy];

      }
    }
    
    redav = (double) redtot/(w*h);
    
  }    


  /**
   * Paints each cell as a cell_w x cell_h square offset by shift and height_diff, near-white for 0
   * and red for 1. S and the editor each pass their own cell sizes.
   */
  public void display(int cell_w, int cell_h) {

    for (int cx = 0; cx < x; cx++) {
      for (int cy = 0; cy < y; cy++) {

        if (network[cx][cy] == 0) {

          fill(250,245,245);  
          
          rect(cell_w*cx+shift,cy*cell_h+height_diff,cell_w,cell_h);
        }

        else {

          fill(204,0,0);
         
          rect(cell_w*cx+shift,cy*cell_h+height_diff,cell_w,cell_h);
        }
      }
    }

  }

  /**
   * Returns the red fraction from the last seed or evolve.
   */
  public double weight_on_red() {

    return redav;  
  }

}



/**
 * Circular button centred on (x,y). settext draws it green with on_text when the state is true and
 * red with off_text otherwise; colour uses the reverse colours.
 */
class RoundButton {

  int x, y;
  float diameter;

  RoundButton(int x, int y, float diameter) {

    this.x = x;
    this.y = y;
    
    this.diameter = diameter;

  }

  /**
   * Hit test by distance from the centre: with diameter 54, a point 26 pixels away is inside and
   * one 27 pixels away is outside.
   */
  public boolean over() {

    float dx = x - mouseX;
    float dy = y - mouseY;
    
    if (sqrt(sq(dx) + sq(dy)) < diameter/2 ) return true;
    else return false;

  }

  public void settext(String on_text, String off_text, boolean state) {
    
    if (state) {

      fill(0, 255, 0);

      ellipse(x, y, diameter, diameter);

      fill(0);

      text(on_text, x, y);
      
    } 
      
    else {

      fill(255, 0, 0);

      ellipse(x, y, diameter, diameter);

      fill(0);

      text(off_text, x, y);
      
    }
  }

  public void colour(boolean state) {

    if (state) {

      fill(255, 0, 0);

      ellipse(x, y, diameter, diameter);
      
    } 
          
    else {

      fill(0, 250, 0);
      
      ellipse(x, y, diameter, diameter);

    }
  }

  public void display() {

    fill(255);
  
    ellipse(x, y, diameter, diameter);

  }


}


/**
 * Rectangular panel button. settext redraws its near-white box and writes one of two labels, inset
 * by an eighth of the width and height.
 */
class RectButton {

  int x, y;
  int width, height;

  RectButton(int x, int y, int width, int height) {

    this.x = x;
    this.y = y;
    this.width = width;
    this.height = height;

  }

  /**
   * Edges count as inside; mousePressed uses this to pick which action a click triggers.
   */
  public boolean over() {

    if ( mouseX >= x && mouseX <= (x+width) && 

    mouseY >= y && mouseY <= (y+height) )
    {
      return true;
    } 
    
    else
    {
      return false;
    }
  }

  public void settext(String on_text, String off_text, boolean state) {
      

    fill(250, 245, 245);

    rect(x, y, width, height);

    fill(0);
    
    if (state) {
      text(on_text, x + round(0.125f*width), y+round(0.125f*height), round(0.75f*width), round(0.85f*height));
      
    }   
    else {
      text(off_text, x + round(0.125f*width), y+round(0.125f*height), round(0.75f*width), round(0.85f*height));
    }
  }

  public void colour(boolean state) {

    if (state) {

      fill(200, 0, 0);

      rect(x, y, width, height);
      
    }
          
    else {

      fill(0, 200, 0);
      
      rect(x, y, width, height);

    }
  }

  public void display() {

    fill(255);
  
    rect(x, y, width, height);

  }

  /**
   * These getters let Slider copy this button's box.
   */
  public int getx() {

    return x;
  }

  public int gety() {

    return y;
  }

  public int getwidth() {

    return width;
  }

  public int getheight() {

    return height;
  }
}


/**
 * Same layout and hit test as RectButton, but drawn as red text on black, for the title, Visuals
 * and About boxes.
 */
class RectButton_text {

  int x, y;
  int width, height;

  RectButton_text(int x, int y, int width, int height) {

    this.x = x;
    this.y = y;
    this.width = width;
    this.height = height;

  }

  public boolean over() {

    if ( mouseX >= x && mouseX <= (x+width) && 

    mouseY >= y && mouseY <= (y+height) )
    {
      return true;
    } 
    
    else
    {
      return false;
    }
  }

  public void settext(String on_text, String off_text, boolean state) {
      

    fill(0);

    rect(x, y, width, height);

    fill(255,0,0);
    
    if (state) {
      text(on_text, x + round(0.125f*width), y+round(0.125f*height), round(0.75f*width), round(0.85f*height));
      
    }   
    else {
      text(off_text, x + round(0.125f*width), y+round(0.125f*height), round(0.75f*width), round(0.85f*height));
    }
  }

  public void colour(boolean state) {

    if (state) {

      fill(200, 0, 0);

      rect(x, y, width, height);
      
    }
          
    else {

      fill(0, 200, 0);
      
      rect(x, y, width, height);

    }
  }

  public void display() {

    fill(255);
  
    rect(x, y, width, height);

  }

  public int getx() {

    return x;
  }

  public int gety() {

    return y;
  }

  public int getwidth() {

    return width;
  }

  public int getheight() {

    return height;
  }
}


/**
 * A horizontal slider with range discrete steps from min to max, drawn over the grid area. It also
 * paints a DONE label over the box it copied, the button that is clicked again to apply the value.
 */
class Slider {

  float min, max, range;
  String label;
  float value;

  int xpos, bx, by, bwidth, bheight;

  Slider(float min, float max, float range, String label, float value, RectButton button) {

    this.min = min;
    this.max = max;
    this.range = range;
    this.label = label;
    this.value = value;

    // Starts the handle where value falls on a 399-pixel track: for a frequency of 10, 399*9/99
    // rounds to 36.
    xpos = round(appw*3*5/32 * (this.value - this.min)/(this.max - this.min));

    bx = button.getx();
    by = button.gety();
    bwidth = button.getwidth();
    bheight = button.getheight();
    
  }

  /**
   * Switches to rectMode(CENTER) for the label box, value box, bar and handle, then back to
   * CORNER, which the rest of the sketch draws with.
   */
  public void display() {

    String value_text = value+"";

    rectMode(CORNER);

    stroke(255);
    fill(0);

    rect(bx, by, bwidth, bheight);
    fill(255,0,0);
    textFont(buttons,10);
    text("DONE",bx + round(0.125f*bwidth), by+round(0.125f*bheight), round(0.75f*bwidth), round(0.85f*bheight));


    rectMode(CENTER);

    textFont(font,20);

    stroke(255);
    fill(0);

    rect(round(shift + appw*5/8/2), round(apph/6), round(appw*5/8/2), round(apph/6)); // slider label box
  
    fill(255,0,0);
    textFont(font,14);
    text(label, round(shift + appw*5/8/2), round(apph/6), round(appw*5/8/2), round(apph/3)); // slider label text

    textFont(font,20);

    stroke(255);
    fill(0);

    rect(shift + appw*5/8/2, apph/2, appw*5/8/3, apph/3); // slider number box

    fill(255);
    text(value_text, round(shift + appw*5/8/2), round(apph/2), round(appw*5/8/2), round(apph/3)); // slider number text

    stroke(255);
    fill(0);

    // The bar is centred at shift + 266 and is 399 wide, spanning x 279 to 679 at the default
    // sizes, the same range mouse_within_range checks.
    rect(shift + appw*5/8/2, apph*11/12, appw*5/8*3/4, 5); // slider bar

    stroke(255);
    fill(0);

    // The handle centre is the bar's left end plus xpos, so xpos is an offset along the bar.
    rect(shift + xpos + appw*5/8*1/8, apph*11/12, 20, 30); // slider handle

    rectMode(CORNER);

    stroke(0);

    textFont(font, 10);

  }

  /**
   * True when the mouse is within 50 pixels of the handle centre horizontally and of the bar
   * vertically, so a drag only takes hold near the handle.
   */
  public boolean over_slidebar(int mx, int my) {

    if ((shift + xpos + appw*5/8/8 - 50) <= mx && (shift + xpos + appw*5/8/8 + 50) >= mx &&

    apph*11/12 +50 >= my && apph*11/12 -50 <= my) return true;
    else return false;

  }
 
  /**
   * Takes the handle offset from the mouse and turns it into a whole number of steps. With appw
   * 853, px_per_step for the 1 to 100 sliders is 401.84/100, about 4.02, and each step adds 1, so
   * xpos 200 gives floor(49.77) = 49 and a value of 50. For the 0 to 1 sliders a step is 0.01 over
   * about 3.98 pixels, so xpos 200 gives 0.5.
   */
  public void update_slidebar(int mouse_x) {

    xpos = mouse_x - shift - appw*5/8/8;

    float px_per_step = (5*appw/8f*3/4f + 2) / range;  // number of pixels per step
    float value_per_step = (max - min) / (range - 1);
    
    value = min+value_per_step*floor(xpos/px_per_step); 
    // Rounding to two decimals removes float error from the 0.01 steps.
    value = round(100.0f*value) / 100.0f;
  }

  public float return_value() {

    return value;
  }
}


/**
 * Tests the controls in a fixed order and acts only on the first one under the mouse. A click on
 * no control, with no slider or About box open, asks draw to reseed S.
 */
public void mousePressed() {
    
  if (RBrun.over()) {    // this button is RUN

    ready_to_run = !ready_to_run;
    if (evolution_on_click) mouse_clicked = true;
    
  }
  
  else if (RBinit.over()) {
    
    initialised = true;
    
    // Reset also stops the run, so the new seed stays on screen until Run is clicked.
    ready_to_run = false;
    
    
  }
  
  else if (RBexit.over()) {   // exit button

    exit();  

  }
 
  else if(B_display_frequency.over()) {
    
    single_iteration = !single_iteration;
    
  }

  else if (B_evolution_on_click.over()) {

    evolution_on_click = !evolution_on_click;
    // Switching mode also stops the run.
    ready_to_run = false;

  }

  else if (B_change_neighbourhood.over()) { // neighbourhood build button - if it's on we fill up N

    // Leaving the editor turns its red cells into the new neighbourhood and N, then reseeds the
    // grid. It also restores height_diff, which draw zeroed while editing.
    if (neighbourhood_mode) {
      
      initialised = true; 
    
      N = nNet.set_neighbours();
      height_diff = floor(( (float) apph-scy*h) / 2);
  
    }

    neighbourhood_mode = !neighbourhood_mode;
    
  }
      
  else if (neighbourhood_mode && mouseX >= shift && mouseX < shift+largex && mouseY >= 0 && mouseY < largey) {
 
    // This test comes after the DONE button's, so editor cells toggle only while the editor is
    // open and the click is not on DONE.
    nNet.select_square(mouseX, mouseY);

  }
  
  else if (B_framerate.over() && (!slider_mode || Slidey == S_evolution_frequency)) {

    slider_mode = !slider_mode;

    // The first click opens the slider. The second click reads from Slidey before it is
    // reassigned; while another slider is open this button is passed over, so Slidey is this one.
    if (!slider_mode) {
    
      update_frequency = (int) Slidey.return_value();
      // Recomputes frames per step: 25 updates per second at 50 fps gives 2.
      update_ratio = round((float) myFrameRate / update_frequency);
      S.display(scx,scy);
    }
    
    Slidey = S_evolution_frequency;

  }
 
  else if (B_initial_weight_on_red.over() && (!slider_mode || Slidey == S_initial_weight_on_red)) {
 
    slider_mode = !slider_mode;
     
    if (!slider_mode) {
      
      rho_0 = Slidey.return_value();
      // A new red weight only takes effect through a reseed.
      initialised = true;
    
    }

    Slidey = S_initial_weight_on_red;

  }

  else if (B_lambda.over() && (!slider_mode || Slidey == S_lambda)) {
    
    slider_mode = !slider_mode;
    
    if (!slider_mode) { 

      // The new lambda applies from the next step, without reseeding.
      lambda = Slidey.return_value();

    }
      
    Slidey = S_lambda;

  }

  else if (B_nu.over() && (!slider_mode || Slidey == S_nu)) {

    slider_mode = !slider_mode;

    if (!slider_mode) { 

      nu = Slidey.return_value();

    }
   
    Slidey = S_nu;
  }


  else if (B_set_network_size.over() && (!slider_mode || Slidey == S_set_network_width || Slidey == S_set_network_height)) { // either change width or height

    // Three clicks: the first opens the width slider, the second stores the width and shows the
    // height slider, and the third applies both, rebuilds S and reseeds. setting_width and
    // setting_height track which click comes next.
    if (!slider_mode && setting_width) {

      slider_mode = true;
     
      Slidey = S_set_network_width;

    }

    else if (slider_mode && setting_width) {
    
      setting_width = false;
      setting_height = true;

      temp_w = (int) Slidey.return_value();

      // For a width of 50 this is floor(533.125/50) = 10 pixels.
      temp_scx = floor((sw*width_as_fraction) / temp_w);       

      Slidey = S_set_network_height;

    }

    else if (slider_mode && setting_height) {

      w = temp_w;
      scx = temp_scx;
      h = (int) Slidey.return_value();
      // Integer division: a height of 50 gives 533/50 = 10.
      scy = floor(sh / h);

      setting_width = true;
      setting_height = false;

      slider_mode = false;

      // A fresh network is needed because its arrays are sized at construction; its zeroed sum is
      // what evolve expects.
      S = new Network(w,h);

      height_diff = floor(( (float) apph-scy*h) / 2);

      initialised = true;

    }
  }

/**********************************************************/
/*                                                        */
/* THIS TURNS ON ABOUT BUTTON                             */
/*                                                        */
/**********************************************************/

  else if ((mouseX >= B_about_x && mouseX <= B_about_x+B_about_width && mouseY >= B_about_y && mouseY <= B_about_y+B_about_height)) {

    // While the About box is open, a click on no control no longer reseeds.
    about_mode = !about_mode;

  }


/**********************************************************/
/*                                                        */
/* TIE AND INERTIA BUTTON                                 */
/*                                                        */
/**********************************************************/

/*  
  BUTTON CAN HAVE THREE STATES:
  
  tie_random AND inertia are both TRUE (default)
  tie_random is FALSE AND inertia is TRUE 
  tie_random AND inertia are both FALSE
*/

  else if (B_inertia.over()) {
    
    // Each click moves (tie_random, inertia) from (true, true) to (false, true), then to (false,
    // false), and then back to (true, true).
    if (inertia == tie_random) {  // previous state was case 1 (both TRUE) or case 3 (both FALSE)
 
      tie_random = !tie_random;
      inertia = true;

    }

    else inertia = false;

    print("inertia is "+inertia+" tie is "+tie_random);

  }

/**********************************************************/
/*                                                        */
/* GENERIC MOUSE CLICK TO RESET THE ACTION                */
/*                                                        */
/**********************************************************/

  else if (!slider_mode && !about_mode) initialised = true;


}

/**
 * Moves the open slider's handle only when the drag is near the handle and inside the bar's x
 * range, so the handle cannot leave the bar.
 */
public void mouseDragged() {

  if (slider_mode) {

    if (Slidey.over_slidebar(mouseX,mouseY) && mouse_within_range(mouseX)) {

      Slidey.update_slidebar(mouseX);

    }
  }
}


/**
 * With appw 853 the bounds are 213 + 66 = 279 and 213 + 466 = 679.
 */
public boolean mouse_within_range(int x_pos) {

  // true if x_pos lies within the horizontal range of the slider bar
  
  if ((x_pos<=shift+appw*5/8*7/8) && (x_pos>=shift+appw*5/8/8)) return true;
  else return false;

}

/**
 * Wraps a column index into 0 to w-1: with w 40, -1 gives 39 and 40 gives 0. It uses the sketch's
 * w, so it matches S only while S has w columns.
 */
public int xcor(int coord) { 

// RETURN ACTUAL GRID NUMBER TO PREVENT INDEX OUT OF BOUND EXCEPTION

  while (coord < 0) coord += w; // IF UNDER, MULTIPLE OF w ADDED TO GET IN RANGE 0,w-1
  while (coord > w-1) coord -= w; // IF OVER, MULTIPLE OF w SUBTRACTED TO BRING BACK IN RANGE

  return coord;

  }


/**
 * Wraps a row index into 0 to h-1 using the sketch's h: with h 40, -3 gives 37 and 41 gives 1.
 */
public int ycor(int coord) { 

// RETURN ACTUAL GRID NUMBER TO PREVENT INDEX OUT OF BOUND EXCEPTION

  while (coord < 0) coord += h; // IF UNDER, MULTIPLE OF h ADDED TO GET IN RANGE 0,h-1
  while (coord > h-1) coord -= h; // IF OVER, MULTIPLE OF h SUBTRACTED TO BRING BACK IN RANGE

  return coord;

  }

  /**
   * Starts the sketch as a standalone application through Processing's launcher.
   */
  static public void main(String[] passedArgs) {
    PApplet.main(new String[] { "--bgcolor=#FFFFFF", "PCA_Two" });
  }
}
