attribute vec4 vPosition;
uniform vec2 scale;
varying vec2 v_coord;

// Full-screen quad; v_coord is the position scaled so the longer side spans [-1,1].
void main() {
    v_coord = vPosition.xy * scale;
    gl_Position = vPosition;
}
